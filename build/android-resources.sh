#!/usr/bin/env bash
# Unpacks the support-library AARs into target/classes, then has aapt make R for the app (and the
# libraries' packages) and the resource package that Robolectric loads. $1: framework-res.apk.
set -euo pipefail
bash build/unpack-aars.sh target/aars/main target/classes
res=(-S src/main/res) pkgs=com.tellerex.sira.activities
for dir in target/aars/main/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
mkdir -p target/generated-sources/r target/tmp
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -J target/generated-sources/r -F target/resources.ap_ "${res[@]}" --extra-packages "$pkgs"
