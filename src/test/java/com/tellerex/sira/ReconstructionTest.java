/*
 * Covers SIM reconstruction end to end. An agent finds the active number on the reconstruction
 * screen, accepts its holder's details, photographs the new SIM's serial and confirms it, which
 * opens ContratEditActivity with the number and the prefixed serial. The form is then filled,
 * signed and validated. One pass of AppSendContratServices must then get the test server to move
 * the number to the new SIM and mark the old one inactive. The screen under test is kept in a
 * field that the search and photographSerial helpers read, so each test builds it before calling
 * them.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.tellerex.sira.activities.AppMainActivity;
import com.tellerex.sira.activities.AppSendContratServices;
import com.tellerex.sira.activities.CaptureSignature;
import com.tellerex.sira.activities.ContratEditActivity;
import com.tellerex.sira.activities.ReconstruireContrat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReconstructionTest extends AppTest {

    /**
     * The 13 photographed digits 5739261840258 behind the 7-digit prefix 8924101, as the form and
     * server should receive them.
     */
    private static final String NEW_SERIAL = "89241015739261840258";

    private ReconstruireContrat screen;

    /** Drawer entry to the new SIM's photo, the form in reconstruction mode, then the service: the server moves the number. */
    @Test
    public void numberMovesToTheNewSimPhotographed() {
        // signIn hands back the sign-in activity, whose next started intent is the main screen.
        Intent main = shadowOf(signIn("agent1", "sira2024")).getNextStartedActivity();
        AppMainActivity home = buildActivity(AppMainActivity.class, main).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reconstruction, 0);
        // The drawer entry starts ReconstruireContrat, which is built from that very intent.
        screen = buildActivity(ReconstruireContrat.class, shadowOf(home).getNextStartedActivity()).setup().get();

        AlertDialog serial = photographSerial("5739261840258");
        serial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A known serial finishes the reconstruction screen once the form is started.
        idleUntil(screen::isFinishing);
        Intent form = started(screen, ContratEditActivity.class);
        assertEquals("062330055 " + NEW_SERIAL, form.getStringExtra("numero") + " " + form.getStringExtra("numSerie"));

        ContratEditActivity edit = buildActivity(ContratEditActivity.class, form).setup().get();
        // The neutral button of the dialog the form shows on opening makes it start a fresh
        // ContratEditActivity, which is built next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit = buildActivity(ContratEditActivity.class, started(edit, ContratEditActivity.class)).setup().get();
        // The recto is captured as in the OCR flow: capture button, item 0 of the list dialog,
        // camera, then cropper.
        edit.findViewById(R.id.btn_capture1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        playCamera(edit, picture("RECTO"));
        playCrop(edit);
        int[] fields = {R.id.tv_nom, R.id.tv_prenom, R.id.tv_datenaissance, R.id.tv_numpiece};
        String[] values = {"Kombila", "Marie", "1985-06-02", "GA1204587"};
        // Set by hand after the capture, so these values are what the contract carries.
        for (int i = 0; i < 4; i++) ((EditText) edit.findViewById(fields[i])).setText(values[i]);
        ((Spinner) edit.findViewById(R.id.listeTypeNationalite)).setSelection(1);
        // Idled between the two spinners so work posted by the nationality choice runs before the
        // piece type is picked.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) edit.findViewById(R.id.listePieces)).setSelection(1);
        edit.findViewById(R.id.radio_gsm).performClick();
        sign(edit);
        edit.findViewById(R.id.btn_valider).performClick();
        // Validation only stores the contract locally; the send service below does the transfer.
        assertEquals("Contrat enregistre pour transfert vers le serveur!!!!", message(ShadowAlertDialog.getLatestAlertDialog()));

        ServiceController<AppSendContratServices> service = Robolectric.buildService(AppSendContratServices.class).create();
        // The service runs until the server shows the number on the new serial, and is destroyed
        // right after.
        idleUntil(() -> "062330055".equals(str(server.simCard(NEW_SERIAL), "callNumber")));
        service.destroy();
        assertEquals("Actif", str(server.simCard(NEW_SERIAL), "status"));
        // The other serial, asserted inactive, is the SIM the number is expected to leave.
        assertEquals("Inactif", str(server.simCard("8924101731946258026"), "status"));
        // Index 1 is the second contract the server holds for the number, which must carry the
        // upper-cased surname and the reconstruction flag.
        JsonObject held = server.contrats("062330055").get(1);
        assertEquals("KOMBILA", str(held, "lastName"));
        assertTrue(held.get("reconstructionSim").getAsBoolean());
    }

    /** Empty field, number not in service, serial not for sale, empty serial: each is refused with its message. */
    @Test
    public void refusesWhatCannotBeReconstructed() {
        signIn("agent1", "sira2024");
        screen = buildActivity(ReconstruireContrat.class).setup().get();
        screen.findViewById(R.id.identifyValiderButton).performClick();
        // An empty search field is refused on the spot, with the error set on the field itself.
        assertEquals("Veuillez remplir ce champ svp!", ((EditText) screen.findViewById(R.id.identifyResearch)).getError());
        // A number with no active contract gives this information dialog instead of the holder's
        // details.
        assertEquals("Information \n Aucune carte SIM trouvee\n Aucun contrat actif pour le numero 062440099",
                message(search("062440099")));

        AlertDialog serial = photographSerial("847362915047");
        serial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog captured here is the serial one, so the wait ends when the server's answer
        // replaces it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != serial);
        assertEquals("Numero de serie non dispo", message(ShadowAlertDialog.getLatestAlertDialog()));

        AlertDialog empty = photographSerial("5739261840258");
        ((EditText) shadowOf(empty).getView()).setText("");
        // The serial read was cleared before confirming; the refusal leaves the screen open.
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vous ne pouvez pas reconstruire le numero a partir d'un numero de serie vide !!",
                message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(screen.isFinishing());
    }

    /** A serial printed in groups of digits: its spaces do not push its last digits out of the dialog. */
    @Test
    public void serialPrintedInGroupsKeepsAllItsDigits() {
        signIn("agent1", "sira2024");
        screen = buildActivity(ReconstruireContrat.class).setup().get();
        // The spaces printed between digit groups are dropped, so the 13 digits still get the
        // prefix and give NEW_SERIAL.
        photographSerial("57 39 26 18 40 25 8").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(NEW_SERIAL, started(screen, ContratEditActivity.class).getStringExtra("numSerie"));
    }

    /**
     * Types the number, submits it and waits past the progress dialog the submit shows, returning
     * the dialog that replaces it.
     */
    private AlertDialog search(String number) {
        ((EditText) screen.findViewById(R.id.identifyResearch)).setText(number);
        screen.findViewById(R.id.identifyValiderButton).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Searches the active number, agrees to its details and photographs the new serial: the serial dialog. */
    private AlertDialog photographSerial(String printed) {
        AlertDialog details = search("062330055");
        // Only the active test number's holder is accepted here; the positive button leads
        // straight to the camera.
        assertTrue(message(details).contains("Nom & Prenom : KOMBILA Marie"));
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playCamera(screen, picture(printed));
        playCrop(screen);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Draws a stroke on the signature screen the form opened and hands its result back. */
    private static void sign(ContratEditActivity edit) {
        edit.findViewById(R.id.btn_signature).performClick();
        // The signature pad was started for a result, which the last line hands back by hand.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        CaptureSignature pad = buildActivity(CaptureSignature.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Three touch events draw one stroke: down at x 20, move to 120, up at 200, each with y a
        // third of x.
        for (int[] p : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 200}})
            pad.findViewById(R.id.signature_pad).dispatchTouchEvent(MotionEvent.obtain(t, t, p[0], p[1], p[1] / 3f, 0));
        pad.findViewById(R.id.signature_save).performClick();
        // The pad's result code and intent are delivered to the form through its shadow, as the
        // form's result handler would receive them.
        shadowOf(edit).receiveResult(request.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    /**
     * Takes the next started intent through the one-argument started and checks its target class.
     */
    private static Intent started(android.app.Activity screen, Class<?> next) {
        Intent intent = started(screen);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
