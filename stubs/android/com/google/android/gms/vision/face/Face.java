// Stand-in for Google Mobile Vision's Face (not served by any registry here): one box that
// Debian's facedetect printed, see FaceDetector.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * Only a box; Mobile Vision's Face also gives id, landmarks and angles.
 */
public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    Face(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /** The top left corner of the face's box. */
    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
