// Stand-in for Google Mobile Vision's TextBlock (not served by any registry here): a block of
// lines that Debian's tesseract printed between blank lines, see TextRecognizer.
package com.google.android.gms.vision.text;

import java.util.List;

public class TextBlock implements Text {

    private final List<Line> lines;

    TextBlock(List<Line> lines) {
        this.lines = lines;
    }

    /** The lines joined by "\n". */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (Line line : lines) {
            if (value.length() > 0) value.append("\n");
            value.append(line.getValue());
        }
        return value.toString();
    }

    public List<Line> getComponents() {
        return lines;
    }
}
