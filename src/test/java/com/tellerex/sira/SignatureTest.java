/*
 * Follows an agent with no signature from sign-in, through the main screen's request to
 * CaptureSignature and a drawn stroke, to the upload. It then signs in again to see the server
 * report the signature. The main screen is built from the intent the login screen started. The
 * capture's result is fed back by hand through receiveResult, since Robolectric links no
 * activities between them.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellerex.sira.activities.AppMainActivity;
import com.tellerex.sira.activities.CaptureSignature;
import com.tellerex.sira.liteData.LiteUser;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignatureTest extends AppTest {

    /** Without a signature the main screen asks for one; the drawn PNG reaches the server, which then says the agent has signed. */
    @Test
    public void agentSignatureIsDrawnAndKeptByTheServer() {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class,
                shadowOf(signIn("agent1", "sira2024")).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureSignature.class.getName(), request.intent.getComponent().getClassName());
        // The request code is checked as 5, so changing it in the main screen means changing it
        // here.
        assertEquals(5, request.requestCode);

        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class, request.intent).setup().get();
        // The stroke coordinates are taken from the pad's size, so the pad must be laid out first.
        idleUntil(() -> capture.findViewById(R.id.signature_pad).getWidth() > 0);
        // Saving before any stroke is refused with a toast and keeps the screen open.
        capture.findViewById(R.id.signature_save).performClick();
        assertEquals("Veuillez signer avant d'enregistrer", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());
        View pad = capture.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // On a 400 by 300 pad this gives (20,20), (380,150) and (20,280): two long segments
        // forming a ">" shape.
        int[][] stroke = {{20, 20}, {pad.getWidth() - 20, pad.getHeight() / 2}, {20, pad.getHeight() - 20}};
        for (int i = 0; i < stroke.length; i++) {
            // The first point is ACTION_DOWN, the last is ACTION_UP and those between are
            // ACTION_MOVE, as a real gesture sends them.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, stroke[i][0], stroke[i][1], 0));
        }
        capture.findViewById(R.id.signature_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The result carries the path of the written PNG as the "uri" extra.
        String png = shadowOf(capture).getResultIntent().getStringExtra("uri");

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Votre signature a ete enregistree !", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The PNG is removed once it has been uploaded.
        assertFalse(new File(png).exists());
        Bitmap kept = BitmapFactory.decodeByteArray(server.signature("AGT001"), 0, server.signature("AGT001").length);
        int dark = 0;
        for (int x = 0; x < kept.getWidth(); x++)
            for (int y = 0; y < kept.getHeight(); y++) if ((kept.getPixel(x, y) & 0xff) < 64) dark++;
        // Requiring more dark pixels than the pad is wide rules out a blank or nearly blank image.
        assertTrue(dark > pad.getWidth());

        // Clearing the local user and prefs forces the next sign-in to the server, whose answer
        // now carries the signature status.
        new LiteUser(main).vider();
        prefs().edit().clear().commit();
        signIn("agent1", "sira2024");
        assertEquals("true", prefs().getString("connected_user_signature", ""));
    }
}
