// Stand-in for Google Mobile Vision's Element (not served by any registry here): one word of a
// line of Debian's tesseract output.
package com.google.android.gms.vision.text;

import java.util.Collections;
import java.util.List;

public class Element implements Text {

    private final String value;

    Element(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public List<Text> getComponents() {
        return Collections.emptyList();
    }
}
