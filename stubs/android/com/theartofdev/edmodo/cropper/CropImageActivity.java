// Stand-in for the Android Image Cropper's CropImageActivity (not served by any registry here).
// It shows nothing: it reads the picture at the source uri, scales it down to fit within the
// maximum size keeping its proportions (never up), writes it as a PNG in the cache folder and
// returns that file's uri; a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent result = new Intent();
        try {
            Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) throw new IOException("Image illisible : " + source);
            float scale = Math.min(1f, Math.min(
                    (float) intent.getIntExtra(CropImage.EXTRA_MAX_WIDTH, Integer.MAX_VALUE) / bitmap.getWidth(),
                    (float) intent.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, Integer.MAX_VALUE) / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".png");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Log.e("CropImageActivity", "Erreur lors du recadrage", e);
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        // Finishes at once inside onCreate with either RESULT_OK or the error code; the library's
        // activity stays open for the user and answers RESULT_CANCELED when the user backs out,
        // which this stub never does.
        finish();
    }
}
