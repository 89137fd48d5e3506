// Stand-in for Google Mobile Vision's TextRecognizer (not served by any registry here). It reads
// the frame's bitmap with Debian's tesseract ("tesseract <png> stdout -l eng"): blocks end at
// blank lines, lines at newlines, words at spaces.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextRecognizer {

    private static final String TESSERACT = "/usr/bin/tesseract";

    private TextRecognizer() {
    }

    /** True when tesseract is installed. */
    public boolean isOperational() {
        return new File(TESSERACT).canExecute();
    }

    /** Frees what the recognizer holds; each detect's tesseract run has already ended, so nothing. */
    public void release() {
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        // Only English is read here; Mobile Vision reads Latin-script text in several languages.
        List<String> output = frame.runOnPng(TESSERACT, "stdout", "-l", "eng");
        output.add("");
        List<Line> lines = new ArrayList<>();
        for (String text : output) {
            text = text.trim();
            if (!text.isEmpty()) {
                lines.add(new Line(text));
            } else if (!lines.isEmpty()) {
                blocks.append(blocks.size(), new TextBlock(lines));
                lines = new ArrayList<>();
            }
        }
        return blocks;
    }

    public static class Builder {

        /**
         * The context is ignored, unlike in Mobile Vision's builder.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
