// Stand-in for Google Mobile Vision's Frame (com.google.android.gms.vision, not served by any
// registry here). It holds the bitmap; runOnPng, the stand-in's own, writes it as a PNG and runs
// a Debian tool on it (tesseract for TextRecognizer, facedetect for FaceDetector).
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Frame {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Runs {@code program <png> args...} and returns its output lines; none when it fails. */
    public List<String> runOnPng(String program, String... args) {
        List<String> lines = new ArrayList<>();
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            OutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            List<String> command = new ArrayList<>();
            command.add(program);
            command.add(png.getPath());
            for (String arg : args) command.add(arg);
            Process process = new ProcessBuilder(command).redirectError(new File("/dev/null")).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
            process.waitFor();
        } catch (Exception e) {
            Log.e("Frame", "Erreur " + program, e);
        } finally {
            if (png != null) png.delete();
        }
        return lines;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap image) {
            frame.bitmap = image;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
