/*
 * Wires three buttons to the SignatureView held in pad: clear resets its path, save checks that it
 * is not empty, renders it to a bitmap and writes it, and cancel returns at once. SignatureView
 * builds one Path from touch events and redraws it on every invalidate. The same path and paint
 * then render the saved image, so the file matches what the screen showed.
 */
package com.tellerex.sira.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tellerex.sira.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Capture de la signature au doigt. Enregistrer ecrit un PNG dans le cache et rend RESULT_OK avec
 * les extras "status" ("done") et "uri" (chemin du fichier); Annuler rend RESULT_CANCELED avec
 * "status" ("cancel").
 */
public class CaptureSignature extends Activity {

    private static final String TAG = "CaptureSignature";

    /**
     * Set once in onCreate; the click listeners and enregistrer read it afterwards.
     */
    private SignatureView pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);

        pad = findViewById(R.id.signature_pad);

        findViewById(R.id.signature_clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pad.clear();
            }
        });

        findViewById(R.id.signature_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enregistrer();
            }
        });

        findViewById(R.id.signature_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("status", "cancel");
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void enregistrer() {
        // With nothing drawn, only a toast appears, no result is set and the screen stays open.
        if (pad.isEmpty()) {
            Toast.makeText(this, "Veuillez signer avant d'enregistrer", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file goes in the app cache directory, and the current milliseconds in its name keep
        // successive saves from overwriting each other.
        File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
        // The stream is closed before any result is sent. On failure the toast shows, no result is
        // set and the screen stays open, so the user can try again.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            pad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'enregistrement de la signature", e);
            Toast.makeText(this, "Signature non enregistree", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("status", "done");
        intent.putExtra("uri", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Zone de dessin: traits noirs sur fond blanc.
     */
    public static class SignatureView extends View {

        /**
         * A single path collects every stroke until clear resets it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * The two-argument form is the one the layout inflater calls.
         */
        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // A 6 px width with round joins and caps keeps strokes smooth where segments meet.
            paint.setStrokeWidth(6f);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // moveTo opens a new contour, so a fresh touch is not joined to the previous
                // stroke.
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                // UP also draws a line to the lift point, so the last segment is kept.
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    break;
                default:
                    // Other actions are not consumed and trigger no redraw.
                    return false;
            }
            invalidate();
            // Returning true on DOWN is what makes the view receive the MOVE and UP events that
            // follow.
            return true;
        }

        void clear() {
            path.reset();
            invalidate();
        }

        boolean isEmpty() {
            return path.isEmpty();
        }

        Bitmap getBitmap() {
            // The bitmap takes the view's current size. createBitmap throws for a zero size, and
            // enregistrer's catch turns that into the failure toast.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without the white fill, every pixel with no stroke would be transparent in the PNG.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
