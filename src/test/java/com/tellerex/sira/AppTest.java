/*
 * Base class for Robolectric tests run with native graphics. Before each test a new SirawsServer
 * starts, ServiceManager is pointed at its base URL and static G state is reset; after each test
 * the server stops. Helpers drive the app as a user would: signIn fills the login screen and waits
 * through idleUntil, and picture draws text as a photo. playCamera and playCrop answer the camera
 * and cropper intents an activity has just started, so they must follow the call that started
 * them.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.tellerex.sira.activities.AppLoginActivity;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.tools.ServiceManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import siraws.SirawsServer;

/**
 * Base of the tests: a fresh siraws stand-in for each test with the app pointed at it, the phone's
 * parts played (camera, cropper), and the main looper run until the app's HTTP callbacks arrive.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * A new one is started for every test.
     */
    protected SirawsServer server;

    @Before
    public void startServer() {
        server = SirawsServer.start();
        // Points the app's service paths at this server's base URL.
        ServiceManager.getInstance().setPaths(server.baseUrl());
        G.setReconstruction(false);
        // Static fields keep their values between tests run in the same class loader, so the photo
        // paths are cleared before each test.
        G.firstP = G.secondP = null;
        // A phone always has this folder, never empty; ContratEditActivity lists it.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, within 20 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The deadline is 20000 ms after the first call.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task queued on the main looper, where callbacks posted from background
            // work are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The time is checked after the condition, so a condition met on the last pass still
            // succeeds; past the deadline the assertion fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // A short pause lets background threads post more work before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs agent1 in through the login screen and waits for its privileges and signature status. */
    protected AppLoginActivity signIn(String login, String password) {
        // Signs in with the login and password given; setup runs the activity through create,
        // start and resume so its views exist.
        AppLoginActivity screen = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.appAuthLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.appAuthPasswd)).setText(password);
        screen.findViewById(R.id.authValiderButton).performClick();
        // Sign-in counts as done only once both preference keys exist.
        idleUntil(() -> prefs().contains("connected_user_privilleges") && prefs().contains("connected_user_signature"));
        return screen;
    }

    protected static android.content.SharedPreferences prefs() {
        // The default shared preferences of the test application, the store that signIn waits on.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A photo of printed lines, black on white in a monospace font, as PNG bytes for the camera. */
    protected static InputStream picture(String... lines) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(36);
        int width = 0;
        for (String line : lines) width = Math.max(width, (int) paint.measureText(line));
        // For two lines the bitmap is the widest line plus 80 wide and 2*56 + 80 = 192 high;
        // baselines sit at 80 and 136, with a 40 px left margin.
        Bitmap bitmap = Bitmap.createBitmap(width + 80, lines.length * 56 + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 40, 80 + i * 56, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The stream can be read only once, so each use needs its own picture call.
        return new ByteArrayInputStream(png.toByteArray());
    }

    /** The next screen the activity started, past the permission requests that name none. */
    protected static Intent started(Activity screen) {
        Intent intent;
        // Intents without a component, such as permission requests, are skipped. With none left,
        // getNextStartedActivity returns null and the loop ends in an exception, so a screen must
        // have been started.
        do intent = shadowOf(screen).getNextStartedActivity(); while (intent.getComponent() == null);
        return intent;
    }

    /** Plays the camera the activity has started: the picture goes to the uri it gave. */
    protected static void playCamera(Activity activity, InputStream picture) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the next startActivityForResult call and fails unless it is the image capture
        // intent.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is served for the uri the activity put in EXTRA_OUTPUT, so the activity's
        // openInputStream on that uri reads these bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, picture);
        // RESULT_OK comes with an empty intent, since the photo travels through the uri rather
        // than the result data.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** Runs the cropper the activity has started and hands its result back. */
    protected static void playCrop(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The cropper is only created, with the app's crop intent, and whatever result it has set
        // by then is handed back unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
