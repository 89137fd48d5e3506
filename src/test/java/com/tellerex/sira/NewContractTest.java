/*
 * Drives the new-contract flow from the main screen under Robolectric. The button opens a
 * serial-recovery dialog, its positive button starts the camera, the played picture goes through
 * the cropper, and the read serial comes back in an editable confirm dialog. Confirming sends the
 * serial to the test server: a known one finishes the main screen and starts ContratEditActivity,
 * while an unknown or empty one shows an error instead. The main activity is kept in a field so
 * one test can photograph several serials in turn.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellerex.sira.activities.AppMainActivity;
import com.tellerex.sira.activities.ContratEditActivity;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.vo.ContratVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NewContractTest extends AppTest {

    /**
     * Null until the first photographSerial call of a test builds it; later calls in the same test
     * reuse it.
     */
    private AppMainActivity main;

    /** From the main screen's button to the dialog showing the serial read from its photo. */
    private AlertDialog photographSerial(String printed) {
        if (main == null) {
            signIn("agent1", "sira2024");
            // Written before the activity is built, so its setup already sees this preference.
            prefs().edit().putString("connected_user_signature", "vide").commit();
            main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.btn_nouv_contratd).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("RECUPERATION DU NUMERO DE SERIE", shadowOf(choice).getTitle().toString());
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playCamera(main, picture(printed));
        playCrop(main);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText entry(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    /** Also after a reconstruction earlier in the session: the form then opens as no reconstruction. */
    @Test
    public void serialReadFromItsPictureOpensTheContractForm() {
        // Set beforehand so the last assertion shows that this flow clears it.
        G.setReconstruction(true);
        AlertDialog confirm = photographSerial("352718406193");
        assertEquals("352718406193", entry(confirm).getText().toString().trim());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
        Intent form = started(main);
        assertEquals(ContratEditActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("062110011", form.getStringExtra("numero"));
        // The 12 digits read get the 7-digit prefix 8924101, so 352718406193 becomes
        // 8924101352718406193.
        assertEquals("8924101352718406193", form.getStringExtra("numSerie"));
        // The form also receives the whole new contract as Gson JSON, whose call number and SIM
        // serial must match the extras.
        ContratVo contrat = new Gson().fromJson(form.getStringExtra("nouvContrat"), ContratVo.class);
        assertEquals("062110011", contrat.getCallNumber());
        assertEquals("8924101352718406193", contrat.getSimcard().getSerieNumber());
        assertFalse(G.getReconstruction());
    }

    /** A full serial, prefix included, is verified and handed to the form as it was read. */
    @Test
    public void fullSerialReachesTheFormAsTheServerVerifiedIt() {
        AlertDialog confirm = photographSerial("8924101352718406193");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
        // Here the photo already holds all 19 digits, so the extra equals them with no second
        // prefix.
        assertEquals("8924101352718406193", started(main).getStringExtra("numSerie"));
    }

    @Test
    public void unknownSerialShowsTheServerMessageAndAnEmptyEntryIsRefused() {
        AlertDialog confirm = photographSerial("246813579246");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's error comes in a support-library dialog, which is how this wait tells it
        // apart from the framework confirm dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Numero de serie inconnu : 8924101246813579246", message.getText().toString());
        // An unknown serial leaves the main screen open for another try.
        assertFalse(main.isFinishing());

        confirm = photographSerial("352718406193");
        // An emptied entry is refused with a framework dialog after a plain looper idle, without
        // waiting on the server.
        entry(confirm).setText("");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Numero de serie saisie invalide", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
