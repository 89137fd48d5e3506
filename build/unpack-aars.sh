#!/usr/bin/env bash
# Unzips each AAR of $1 into $1/<name>/ and its classes (classes.jar, libs/*.jar) into $2,
# since Maven puts no AAR on a class path.
set -euo pipefail
aars=$1 classes=$2
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
  done
done
exit 0
