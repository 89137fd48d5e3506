// Stand-in for Google Mobile Vision's Text (not served by any registry here): a piece of text
// read by tesseract, see TextRecognizer.
package com.google.android.gms.vision.text;

import java.util.List;

public interface Text {

    String getValue();

    /**
     * Mobile Vision adds bounding boxes.
     */
    List<? extends Text> getComponents();
}
