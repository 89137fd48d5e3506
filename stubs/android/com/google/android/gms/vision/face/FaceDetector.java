// Stand-in for Google Mobile Vision's FaceDetector (not served by any registry here). It finds
// faces in the frame's bitmap with Debian's facedetect ("facedetect <png>" prints "x y w h" for
// each face); the builder's options change nothing.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;

public class FaceDetector {

    public static final int ALL_LANDMARKS = 1;
    public static final int FAST_MODE = 0;

    private static final String FACEDETECT = "/usr/bin/facedetect";

    private FaceDetector() {
    }

    /** True when facedetect is installed. */
    public boolean isOperational() {
        return new File(FACEDETECT).canExecute();
    }

    /** Frees what the detector holds; each detect's facedetect run has already ended, so nothing. */
    public void release() {
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        for (String line : frame.runOnPng(FACEDETECT)) {
            String[] box = line.trim().split(" +");
            if (box.length != 4) continue;
            faces.append(faces.size(), new Face(new PointF(Float.parseFloat(box[0]), Float.parseFloat(box[1])),
                    Float.parseFloat(box[2]), Float.parseFloat(box[3])));
        }
        return faces;
    }

    public static class Builder {

        /**
         * The context is ignored here, whereas Mobile Vision's builder needs it to load its
         * detector.
         */
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
