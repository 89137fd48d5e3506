// Stand-in for Google Mobile Vision's Line (not served by any registry here): one line of
// Debian's tesseract output; its components are the words between spaces.
package com.google.android.gms.vision.text;

import java.util.ArrayList;
import java.util.List;

public class Line implements Text {

    private final String value;

    Line(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public List<Element> getComponents() {
        List<Element> words = new ArrayList<>();
        for (String word : value.split(" +")) words.add(new Element(word));
        return words;
    }
}
