/*
 * Drives one capture round trip. onCreate starts the camera into a new MediaStore entry,
 * onActivityResult decodes that entry, and readMrz scans the recognized lines for an MRZ; on
 * success the photo is saved and handed on before this screen closes. image_uri is the state
 * shared across these steps and is kept in the saved instance state, so a recreated activity can
 * still read the photo. A failed read loops through showUnreadable back to pickCamera, which
 * replaces image_uri with a fresh entry.
 */
package com.tellerex.sira.mrz.reader;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.tellerex.sira.R;
import com.tellerex.sira.activities.ContratEditActivity;
import com.tellerex.sira.mrz.innovatics.MrzParseException;
import com.tellerex.sira.mrz.innovatics.MrzParser;
import com.tellerex.sira.tools.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Photographs the MRZ of a passport or residence card and reads it with TextRecognizer. A readable
 * MRZ opens ContratEditActivity with MRZ_RESULT (its lines joined by "\n") and the extras this
 * screen was started with; the photo becomes the contract's recto through G.firstP (a JPEG in
 * siraImages) and G.imageDrawableRecto. An unreadable one offers to take the photo again.
 */
public class CaptureActivity extends AppCompatActivity {

    private static final String TAG = "CaptureActivity";
    /**
     * onActivityResult matches this code and ignores results from any other request.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final String SAVED_INSTANCE_URI = "uri";

    /** MediaStore entry the camera writes the photo to. */
    private Uri image_uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start opens the camera. After recreation the first capture's result is
        // still pending, and a second camera launch would start another capture.
        if (savedInstanceState == null) {
            pickCamera();
        } else {
            // Restored so that onActivityResult can read the photo the camera wrote to this entry.
            image_uri = savedInstanceState.getParcelable(SAVED_INSTANCE_URI);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_INSTANCE_URI, image_uri);
    }

    private void pickCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Nouvelle prise");
        values.put(MediaStore.Images.Media.DESCRIPTION, "MRZ");
        // The empty entry is created first so the camera has a target. The full-size photo is
        // always read back from this uri, never from the returned intent.
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        startActivityForResult(camera, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // If the camera is cancelled or fails, this screen closes without starting anything.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        Bitmap bitmap = null;
        // decodeStream may yield null for data it cannot decode; that and an IOException both end
        // at the unreadable dialog.
        try (InputStream in = getContentResolver().openInputStream(image_uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "Lecture de la photo impossible", e);
        }
        // Recognition is skipped when the photo could not be decoded.
        String mrz = bitmap == null ? null : readMrz(bitmap);
        if (mrz == null) {
            showUnreadable();
            return;
        }

        // Same copy as the recto of ContratEditActivity: a JPEG at quality 85 in siraImages.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "siraImages");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // Cleared first, so a failed write leaves null rather than a previous capture's path.
        G.firstP = null;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            G.firstP = file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Enregistrement de la photo impossible", e);
        }
        // The drawable is built from the bitmap even when the file write failed.
        G.imageDrawableRecto = new BitmapDrawable(getResources(), bitmap);

        Intent i = new Intent(this, ContratEditActivity.class);
        // All extras this screen was started with are carried over before MRZ_RESULT is added.
        i.putExtras(getIntent());
        i.putExtra("MRZ_RESULT", mrz);
        startActivity(i);
        // Finishing here means Back from ContratEditActivity does not return to this screen.
        finish();
    }

    /**
     * Returns the first run of recognized lines that MrzParser accepts (3 lines of 30, or 2 of 36
     * or 44, spaces removed), joined by "\n", or null.
     */
    private String readMrz(Bitmap bitmap) {
        TextRecognizer recognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        SparseArray<TextBlock> items = recognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            for (Text line : items.valueAt(i).getComponents()) {
                // parse accepts no spaces inside a line, so any whitespace the recognizer reports
                // is removed first.
                lines.add(line.getValue().replaceAll("\\s", ""));
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            int width = lines.get(i).length();
            // A 44-character line at index i is tried with the line after it. A 30-character line
            // needs two more lines, so one at the last or next-to-last index is skipped because i
            // + 3 exceeds the size.
            int count = width == 30 ? 3 : 2;
            if ((width != 30 && width != 36 && width != 44) || i + count > lines.size()) {
                continue;
            }
            String mrz = String.join("\n", lines.subList(i, i + count));
            try {
                // The record is discarded; parse only decides acceptance, and the raw joined lines
                // are what is passed on.
                MrzParser.parse(mrz);
                return mrz;
            } catch (MrzParseException e) {
                // A rejected candidate is only logged, and the search moves on to the next start
                // line.
                Log.e(TAG, "MRZ rejetee : " + mrz, e);
            }
        }
        return null;
    }

    private void showUnreadable() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("MRZ ILLISIBLE");
        alertDialog.setMessage("MRZ illisible, veuillez reprendre la photo");
        // The user must pick one of the two buttons; Back cannot dismiss the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Reprendre", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This creates a new entry and a new camera request, so onActivityResult runs
                // again.
                pickCamera();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.setIcon(R.drawable.ic_warning_black_24dp);
        alertDialog.show();
    }
}
