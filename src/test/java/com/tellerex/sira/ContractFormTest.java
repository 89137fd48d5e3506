/*
 * Drives the contract-entry activity under Robolectric through photographs, signature, field
 * checks and Valider, then reads back what was saved in the local contract table. Every test
 * starts from openForm. It builds a chooser activity with a new-contract extra, presses the mode
 * dialog's neutral button, and builds the second activity that click starts. All later view
 * actions work on that second instance, held in form. The helpers wrap view actions and drain the
 * main looper afterwards, because listeners and dialogs run as posted work. Saved rows are read
 * through LiteContrat, and their JSON payload is parsed with Gson.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellerex.sira.activities.CaptureSignature;
import com.tellerex.sira.activities.ContratEditActivity;
import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.vo.LocalContrat;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ContractFormTest extends AppTest {

    /**
     * These values go into the intent extras. NUMBER must come back as the payload's simcard
     * callNumber and starts each stored image file name.
     */
    private static final String SERIAL = "8924101352718406193", NUMBER = "062110011";
    /**
     * This is the exact error text the form sets on every empty required EditText.
     */
    private static final String REQUIRED = "Veuillez obligatoirement renseigner ce champ";

    /**
     * Holds the activity started by the mode dialog, not the chooser built in openForm. Tests
     * reassign it when they reopen or recreate the form.
     */
    private ContratEditActivity form;

    /** The form as the new-contract job opens it, then Manuel in the mode dialog. */
    @Before
    public void openForm() {
        signIn("agent1", "sira2024");
        G.setSerieNumber("vide");
        G.setPopupCalled(false);
        // The nouvContrat extra is a JSON string with new true, the call and serial numbers, and
        // the simcard object that server.simCard gives for SERIAL. The numero and numSerie extras
        // repeat the same values separately.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContratEditActivity.class)
                .putExtra("nouvContrat", "{\"new\":true,\"callNumber\":\"" + NUMBER + "\",\"numeroSerie\":\"" + SERIAL
                        + "\",\"serieNumber\":\"" + SERIAL + "\",\"simcard\":" + server.simCard(SERIAL) + "}")
                .putExtra("numero", NUMBER).putExtra("numSerie", SERIAL);
        // setup() runs create, start and resume, so the mode dialog is already showing when the
        // next line looks it up.
        ContratEditActivity chooser = Robolectric.buildActivity(ContratEditActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Drains posted work so the chooser has recorded the activity it started before that
        // intent is fetched.
        idle();
        // The form is built from the chooser's outgoing intent, so it receives exactly the extras
        // the chooser passed on.
        form = Robolectric.buildActivity(ContratEditActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs every task queued on the paused main looper. Without this, dialogs and listener
     * callbacks would not have run by the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks and then idles, so any dialog or activity the click opens can be inspected straight
     * away.
     */
    private void click(int id) {
        form.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the EditText shows no error, as asserted for tv_numdappel.
     */
    private CharSequence error(int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    /**
     * Selects by index in the spinner's current list. The idle lets the posted selection callback
     * run, and a nationality callback can reload the piece list.
     */
    private void choose(int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * String.valueOf turns a missing message into "null", so startsWith polls simply fail instead
     * of throwing.
     */
    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Picks the birth date in the DateDialog: years and days before today. */
    private void bornAgo(int years, int days) {
        // Tapping the date field opens the DatePickerDialog fetched on the next line.
        click(R.id.tv_datenaissance);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Subtracts the years, then the days, from today. So bornAgo(18, 20) picks a birth date
        // whose 18th anniversary was twenty days ago, making the holder 18 years and 20 days old.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        date.add(Calendar.DAY_OF_YEAR, -days);
        // Calendar months are zero-based, the same convention updateDate takes, so no offset is
        // added.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the form's listener. The idle lets that listener
        // write the field.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** An adult Gabonese holder with a national identity card (position 1 of the Gabonese list). */
    private void fillHolder() {
        // Fills every holder field that the validation checks. Nationality is chosen before the
        // piece because a nationality selection reloads the piece list.
        type(R.id.tv_nom, "Nzamba");
        type(R.id.tv_prenom, "Claire");
        type(R.id.tv_numpiece, "GA123456");
        choose(R.id.listeTypeNationalite, 1);
        choose(R.id.listePieces, 1);
        bornAgo(30, 0);
        // These buttons produce sexe F and contratNature GSM_MOBICASH in the payload, as the first
        // test asserts.
        click(R.id.radio_female);
        click(R.id.radio_gmsMobicash);
    }

    /** Recto/verso (chooser, then "Prendre Photo") or profile photo, through the camera and the cropper. */
    private void photograph(int button, InputStream picture) {
        // Recto and verso open a chooser whose item 0 takes a photo. The profile-photo button goes
        // straight to the camera.
        click(button);
        if (button != R.id.btn_photo_contrat) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
        }
        // Plays back the camera and cropper results with the given picture, then idles so the form
        // can handle the cropped image.
        playCamera(form, picture);
        playCrop(form);
        idle();
    }

    /** Draws a signature through CaptureSignature and returns its PNG bytes. */
    private byte[] sign() throws Exception {
        // The button must start CaptureSignature for a result. Its request intent is reused below
        // to deliver the answer.
        click(R.id.btn_signature);
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CaptureSignature.class.getName(), capture.intent.getComponent().getClassName());
        // The PNG is written to the cache dir and its path is returned as the uri extra, with
        // status done. The same bytes are returned so the caller can compare them with the stored
        // signature column.
        File png = new File(form.getCacheDir(), "signature.png");
        byte[] signature = picture("Claire N.").readAllBytes();
        Files.write(png.toPath(), signature);
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("status", "done").putExtra("uri", png.getPath()));
        return signature;
    }

    /** The recto chooser's gallery entry, answered with the picture or cancelled (null). */
    private void pickRecto(InputStream picture) throws Exception {
        // Item 1 of the recto chooser is the gallery, which starts a picker for a result.
        click(R.id.btn_capture1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Intent result = null;
        if (picture != null) {
            // Inserts a real MediaStore row and writes the picture through the content resolver,
            // so the form can open the returned data URI like a gallery image. IS_PENDING 0 marks
            // the row as complete.
            ContentValues image = new ContentValues();
            image.put(MediaStore.MediaColumns.IS_PENDING, 0);
            result = new Intent().setData(form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image));
            try (OutputStream out = form.getContentResolver().openOutputStream(result.getData())) {
                out.write(picture.readAllBytes());
            }
        }
        // A null picture sends RESULT_CANCELED with no data intent, as a picker closed without a
        // choice would.
        shadowOf(form).receiveResult(pick, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Text lines drawn on the recto picture for OCR to read. The Sexe : F line must end up as F in
     * both sexe fields.
     */
    private static final String[] FEMALE_CARD = {"Carte Nationale d'Identite", "Nom : NGUEMA", "Prenom(s) : ESTELLE",
            "Ne(e) le : 21/04/88", "Lieu de naissance : PORT-GENTIL", "Sexe : F", "N\u00b0 Carte: 550381726", "Republique Gabonaise"};

    /** After an OCR recto: signature, Gabonese identity card, GSM + Moov Money, Valider; the stored contract. */
    private JsonObject validatedAfterOcr() throws Exception {
        // Here only the signature, nationality, piece and contract nature are entered. The name,
        // first name, birth date, piece number and sex must therefore come from the OCR for
        // Valider to succeed.
        assertEquals("NGUEMA", ((EditText) form.findViewById(R.id.tv_nom)).getText().toString());
        sign();
        choose(R.id.listeTypeNationalite, 1);
        choose(R.id.listePieces, 1);
        click(R.id.radio_gmsMobicash);
        click(R.id.btn_valider);
        idleUntil(() -> message().startsWith("Contrat enregistre pour transfert"));
        // Index 0 is the newest row, because getListContrat lists newest first. On the second pass
        // of the OCR test, that is the gallery contract.
        return JsonParser.parseString(new LiteContrat(form).getListContrat().get(0).getPayload()).getAsJsonObject();
    }

    @Test
    public void capturedContractIsAcquiredAndStoredForTransfer() throws Exception {
        // Supplies all three photos, the signature and the holder data: the complete path to a
        // saved row.
        photograph(R.id.btn_capture1, picture("RECTO"));
        photograph(R.id.btn_capture2, picture("VERSO"));
        photograph(R.id.btn_photo_contrat, getClass().getResourceAsStream("/face.jpg"));
        // imageView2 is set only when the profile photo has a face; compare with the SANS VISAGE
        // case.
        assertNotNull(((ImageView) form.findViewById(R.id.imageView2)).getDrawable());
        byte[] signature = sign();
        fillHolder();

        click(R.id.btn_valider);
        idleUntil(() -> message().startsWith("Contrat enregistre pour transfert"));
        List<LocalContrat> rows = new LiteContrat(form).getListContrat();
        assertEquals(1, rows.size());
        LocalContrat row = rows.get(0);
        // A new contract is saved with synchro "0" and the waiting-for-transfer message.
        assertEquals("0", row.getSynchro());
        assertEquals("En attente de transfert", row.getMsg());
        assertArrayEquals(signature, row.getSignature());
        JsonObject contrat = JsonParser.parseString(row.getPayload()).getAsJsonObject();
        // The last name, typed in mixed case, is saved in upper case.
        assertEquals("NZAMBA", contrat.get("lastName").getAsString());
        assertEquals("F", contrat.get("sexe").getAsString());
        assertEquals("GSM_MOBICASH", contrat.get("contratNature").getAsString());
        assertEquals("Carte_nationale_d_identite", contrat.get("piece").getAsString());
        assertEquals(NUMBER, contrat.getAsJsonObject("simcard").get("callNumber").getAsString());
        // Images are copied to Download/siraImages on external storage, named NUMBER__1.jpg to
        // NUMBER__3.jpg for the first, second and third paths.
        File images = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/siraImages");
        String[] paths = {row.getFirstPath(), row.getSecondPath(), row.getThirdPath()};
        for (int i = 0; i < 3; i++) {
            assertEquals(new File(images, NUMBER + "__" + (i + 1) + ".jpg").getPath(), paths[i]);
            assertTrue(new File(paths[i]).isFile());
        }
    }

    @Test
    public void pictureOfThePieceAndSignatureAreRequiredAndTheProfilePhotoNeedsAFace() {
        // Every field is filled but no piece photo is taken, so Valider must stop at the piece
        // photo check.
        fillHolder();
        click(R.id.btn_valider);
        assertEquals("Veuillez effectuer une prise de photo de votre piece SVP!", message());
        // A picture without a face is refused with a message and leaves imageView2 empty.
        photograph(R.id.btn_photo_contrat, picture("SANS VISAGE"));
        assertEquals("La photo est incorrecte, veuillez filmer l'acheteur de la carte sim SVP", message());
        assertNull(((ImageView) form.findViewById(R.id.imageView2)).getDrawable());
        // A verso alone passes the piece photo check, since the next refusal is about the
        // signature.
        photograph(R.id.btn_capture2, picture("VERSO"));
        click(R.id.btn_valider);
        assertEquals("Veuillez effectuer une signature SVP!", message());
        assertTrue(new LiteContrat(form).getListContrat().isEmpty());
    }

    @Test
    public void emptyRequiredFieldsAndPieceTypeBlockTheContract() {
        // Valider on the untouched form puts the error on the four required fields, but not on the
        // call-number field.
        click(R.id.btn_valider);
        for (int id : new int[] {R.id.tv_nom, R.id.tv_prenom, R.id.tv_datenaissance, R.id.tv_numpiece})
            assertEquals(REQUIRED, String.valueOf(error(id)));
        assertNull(error(R.id.tv_numdappel));
        // A missing piece type is reported in its label text rather than as an EditText error.
        assertTrue(((TextView) form.findViewById(R.id.lblTypePiece)).getText().toString().contains("Selectionner le type de piece"));
        assertTrue(new LiteContrat(form).getListContrat().isEmpty());
        type(R.id.tv_nom, "Nzamba");
        type(R.id.tv_prenom, "Claire");
        type(R.id.tv_numpiece, "GA123456");
        bornAgo(30, 0);
        choose(R.id.listeTypeNationalite, 1);
        // Everything except the piece type is filled, so this false result shows the piece type
        // alone blocks the contract.
        assertFalse(form.checkData());
    }

    /** A minor must name a person to warn and cannot use a school card; an adult of 18 years and 20 days needs neither. */
    @Test
    public void minorNeedsAPersonToWarnAndAnAdultDoesNot() {
        // Position 6 of the Gabonese piece list is chosen. The warning asserted below shows that a
        // minor may not use it.
        fillHolder();
        choose(R.id.listePieces, 6);
        // Cleared explicitly so the field is empty whatever the form put in it.
        type(R.id.tv_telephoneMobi, "");
        // At 17, the three person-to-warn fields become required and the piece is refused in a
        // dialog.
        bornAgo(17, 0);
        assertFalse(form.checkData());
        for (int id : new int[] {R.id.tv_nomprenomMobi, R.id.tv_numPieceMobi, R.id.tv_telephoneMobi})
            assertEquals(REQUIRED, String.valueOf(error(id)));
        assertTrue(((TextView) form.findViewById(R.id.lblTypePieceMobi)).getText().toString().contains("personne a prevenir"));
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Un mineur ne peut fournir une carte scolaire", warning.getText().toString());

        // The same form passes once the holder is 18 years and 20 days old, even with that piece
        // and with the person-to-warn fields still empty.
        bornAgo(18, 20);
        assertTrue(form.checkData());
    }

    /** The birth-date dialog, re-created with the form (rotation), still fills the new form's date field. */
    @Test
    public void dateDialogSurvivesTheFormsRecreation() {
        // A separate form is built from the same intent and kept as a controller so that it can be
        // recreated.
        ActivityController<ContratEditActivity> screen =
                Robolectric.buildActivity(ContratEditActivity.class, form.getIntent()).setup();
        // The dialog is opened on the first instance. recreate replaces that instance, so the date
        // set afterwards must land in the new instance's field.
        screen.get().findViewById(R.id.tv_datenaissance).performClick();
        screen.recreate();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MAY is month 4 when zero-based, and it shows as 05 in the yyyy-MM-dd text.
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990-05-17", ((EditText) screen.get().findViewById(R.id.tv_datenaissance)).getText().toString());
    }

    /** A female card read by OCR from a camera recto, then from a gallery recto, is stored as a female holder with Mme as contact. */
    @Test
    public void femaleCardReadByOcrIsStoredAsFemale() throws Exception {
        // Uses the camera path first, then the gallery path after reopening. Both must save F for
        // sexe and for sexePap.
        photograph(R.id.btn_capture1, picture(FEMALE_CARD));
        JsonObject contrat = validatedAfterOcr();
        assertEquals("F", contrat.get("sexe").getAsString());
        assertEquals("F", contrat.get("sexePap").getAsString());

        // openForm builds a fresh chooser and form while the first row stays in the table, so the
        // second save becomes row 0.
        openForm();
        pickRecto(picture(FEMALE_CARD));
        contrat = validatedAfterOcr();
        assertEquals("F", contrat.get("sexe").getAsString());
        assertEquals("F", contrat.get("sexePap").getAsString());
    }

    /** The recto and verso gallery pickers closed without a choice leave the form open and empty. */
    @Test
    public void cancelledGalleryPickersLeaveTheFormAsItWas() throws Exception {
        pickRecto(null);
        click(R.id.btn_capture2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled result neither finishes the form nor sets an image.
        assertFalse(form.isFinishing());
        assertNull(((ImageView) form.findViewById(R.id.recto)).getDrawable());
        assertNull(((ImageView) form.findViewById(R.id.verso)).getDrawable());
    }

    /**
     * A stored identification opened for editing shows its pieces, nationality and sex; after a
     * rotation Valider updates its row and adds none.
     */
    @Test
    public void storedContractEditedAcrossARotationUpdatesItsRow() throws Exception {
        // Stores a row with only a recto path, synchro 0 and a two-byte signature. It has a
        // Passeport piece with nationality Autre, so the foreign piece list applies.
        File recto = new File(form.getCacheDir(), "recto.png");
        Files.write(recto.toPath(), picture("RECTO").readAllBytes());
        LiteContrat store = new LiteContrat(form);
        store.insertContrat("{\"new\":false,\"lastName\":\"NZAMBA\",\"firstName\":\"Claire\",\"numeroPiece\":\"P1234567\","
                + "\"piece\":\"Passeport\",\"nationalite\":\"Autre\",\"sexe\":\"F\",\"sexePap\":\"F\",\"piecePap\":\"Carte_sejour\","
                + "\"contratNature\":\"GSM_MOBICASH\",\"simcard\":{\"callNumber\":\"" + NUMBER + "\"}}",
                "0", recto.getPath(), null, null, "echec", new byte[] {1, 2}, null);
        // The row is put in editableContrat as JSON. The form below is built with no intent and
        // must load the contract from there.
        prefs().edit().putString("editableContrat", new Gson().toJson(store.getListContrat().get(0))).commit();
        ActivityController<ContratEditActivity> editor = Robolectric.buildActivity(ContratEditActivity.class).setup();
        form = editor.get();
        // Lets the posted spinner selections settle before they are read.
        idle();
        String shown = ((Spinner) form.findViewById(R.id.listePieces)).getSelectedItem() + "|"
                + ((Spinner) form.findViewById(R.id.listePiecesMobi)).getSelectedItem() + "|"
                + ((Spinner) form.findViewById(R.id.listeTypeNationalite)).getSelectedItem() + "|"
                + ((RadioButton) form.findViewById(R.id.radio_female)).isChecked();
        // The spinners show the stored values, and radio_female is checked from sexe F.
        assertEquals("Passeport|Carte_sejour|Autre|true", shown);

        form = editor.recreate().get();
        // Robolectric's setSelection calls the nationality listener on restore, which a phone does
        // not; it reloads the foreign piece list, where the passport is fourth.
        choose(R.id.listePieces, 4);
        // The stored payload has no birth date, so one is picked before Valider.
        bornAgo(30, 0);
        click(R.id.btn_valider);
        assertEquals("Contrat enregistre pour transfert vers le serveur!!!!", message());
        List<LocalContrat> rows = store.getListContrat();
        // Still one row: saving an edited contract updates its row instead of inserting a new one.
        assertEquals(1, rows.size());
        JsonObject contrat = JsonParser.parseString(rows.get(0).getPayload()).getAsJsonObject();
        assertEquals("NZAMBA|Passeport|Autre|F", contrat.get("lastName").getAsString() + "|" + contrat.get("piece").getAsString()
                + "|" + contrat.get("nationalite").getAsString() + "|" + contrat.get("sexe").getAsString());
    }
}
