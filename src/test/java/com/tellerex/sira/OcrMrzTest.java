package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.tellerex.sira.activities.ContratEditActivity;
import com.tellerex.sira.mrz.reader.CaptureActivity;
import com.tellerex.sira.tools.G;
import com.tellerex.sira.tools.OCRManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises the contract form's two capture modes under Robolectric. The form's capture-mode
 * dialog offers OCR on its positive button and the MRZ reader on its negative one. OCR photographs
 * a card recto, crops it and fills the form. The MRZ choice starts CaptureActivity, which reads
 * the zone from its camera picture and starts the form again with the parsed fields. Each case
 * compares the form's visible fields as one pipe-joined string, and failures are checked through
 * the dialog or toast they show.
 */
public class OcrMrzTest extends AppTest {

    /** Opens the contract form and picks a button of its capture-mode dialog. */
    private static ContratEditActivity chooseMode(int button) {
        // Reset before every build because each call clicks a capture-mode dialog it expects the
        // new form to show.
        G.PopupCalled = false;
        ContratEditActivity form = Robolectric.buildActivity(ContratEditActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idleUntil(() -> true);
        return form;
    }

    /** MRZ choice, then CaptureActivity's camera played with the picture. */
    private static CaptureActivity photographMrz(String... lines) {
        // The negative button picks the MRZ reader, so the form's next started intent must target
        // CaptureActivity.
        Intent next = shadowOf(chooseMode(AlertDialog.BUTTON_NEGATIVE)).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, next).setup().get();
        playCamera(capture, picture(lines));
        return capture;
    }

    /** Last name|first names|piece number|birth date|female?|piece type, as the form shows them. */
    private static String shown(ContratEditActivity form) {
        String s = "";
        // The four text fields in order, each followed by a bar, then the female radio state and
        // the selected piece type.
        for (int id : new int[] {R.id.tv_nom, R.id.tv_prenom, R.id.tv_numpiece, R.id.tv_datenaissance}) {
            s += ((EditText) form.findViewById(id)).getText() + "|";
        }
        return s + ((RadioButton) form.findViewById(R.id.radio_female)).isChecked() + "|"
                + ((Spinner) form.findViewById(R.id.listePieces)).getSelectedItem();
    }

    /** OCR choice, recto photo of an identity card receipt, then of an identity card: the form shows each one's fields. */
    @Test
    public void ocrFillsTheFormFromAnIdentityCardReceiptAndAnIdentityCard() {
        // Each row lists the lines printed on the recto, then the expected form string. The
        // dd/MM/yy birth date shows as ISO, so 12/08/84 gives 1984-08-12.
        String[][] pieces = {
                {"Demande de carte nationale d'identite", "Nom : MBADINGA", "Prenom(s) : ANNE MARIE", "Ne(e) le : 12/08/84",
                        "Lieu de naissance : LIBREVILLE", "Sexe : F", "N carte: 248153627", "Republique Gabonaise",
                        "MBADINGA|ANNE MARIE|248153627|1984-08-12|true|Re\u00e7u_demande_carte_d_identite"},
                {"Carte Nationale d'Identite", "Nom : NGUEMA", "Prenom(s) : ESTELLE", "Ne(e) le : 21/04/88",
                        "Lieu de naissance : PORT-GENTIL", "Sexe : F", "N\u00b0 Carte: 550381726", "Republique Gabonaise",
                        "NGUEMA|ESTELLE|550381726|1988-04-21|true|Carte_nationale_d_identite"}};
        for (String[] piece : pieces) {
            ContratEditActivity form = chooseMode(AlertDialog.BUTTON_POSITIVE);
            // Item 0 of the list dialog that follows picks the recto photo.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // copyOf drops the last element, the expected string, so only the card lines are
            // printed.
            playCamera(form, picture(java.util.Arrays.copyOf(piece, piece.length - 1)));
            playCrop(form);
            assertEquals(piece[piece.length - 1], shown(form));
        }
    }

    /** A TD3 passport and a TD1 residence card come back on the form, filled, with the photo as recto. */
    @Test
    public void mrzFillsTheFormFromPassportAndResidenceCard() {
        // Each row holds the MRZ lines, two for the passport and three for the residence card,
        // then the expected form string. The YYMMDD birth date shows as ISO, and sex F checks the
        // female radio.
        String[][] cards = {
                {"P<GABMBADINGA<<ANNE<MARIE<<<<<<<<<<<<<<<<<<<", "C12X34T475GAB8408129F2904157<<<<<<<<<<<<<<<2",
                        "MBADINGA|ANNE MARIE|C12X34T47|1984-08-12|true|Passeport"},
                {"A<CMRB942173656<<<<<<<<<<<<<<<", "7512032M3101012CMR<<<<<<<<<<<0", "NKENG<<PAUL<BRICE<<<<<<<<<<<<<",
                        "NKENG|PAUL BRICE|B94217365|1975-12-03|false|Carte_sejour"}};
        for (String[] card : cards) {
            CaptureActivity capture = photographMrz(java.util.Arrays.copyOf(card, card.length - 1));
            // On success CaptureActivity starts the form itself and leaves G.firstP set; the form
            // built from that intent must show the read fields.
            Intent next = shadowOf(capture).getNextStartedActivity();
            assertEquals(ContratEditActivity.class.getName(), next.getComponent().getClassName());
            assertNotNull(G.firstP);
            ContratEditActivity form = Robolectric.buildActivity(ContratEditActivity.class, next).setup().get();
            idleUntil(() -> true);
            assertEquals(card[card.length - 1], shown(form));
        }
    }

    /** A photo without an MRZ says so. */
    @Test
    public void photoWithoutMrzSaysItIsUnreadable() {
        // Lines without an MRZ make CaptureActivity show the unreadable-MRZ alert instead of
        // starting the form.
        photographMrz("CARTE DE VISITE", "PAUL NKENG 062110011");
        assertEquals("MRZ illisible, veuillez reprendre la photo",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** An OCR photo with no card text says so and hands over to the MRZ reader. */
    @Test
    public void ocrPhotoWithoutCardTextOpensTheMrzReader() {
        ContratEditActivity form = chooseMode(AlertDialog.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A picture reading only X gives the OCR no card text, so the form shows a toast and
        // switches to the MRZ reader.
        playCamera(form, picture("X"));
        playCrop(form);
        assertEquals("Souci avec le lecteur OCR", ShadowToast.getTextOfLatestToast());
        String next; // past the camera and the cropper
        // The form's started intents are drained until CaptureActivity appears, skipping the
        // camera and cropper intents started before it.
        do next = started(form).getComponent().getClassName(); while (!next.equals(CaptureActivity.class.getName()));
        // The form finishes itself once it hands over to the reader.
        assertTrue(form.isFinishing());
    }

    /** OCRManager reads an identity card's photo: piece type, name, first names and number. */
    @Test
    public void ocrManagerReadsAnIdentityCard() {
        Bitmap card = BitmapFactory.decodeStream(picture("Carte Nationale d'Identite",
                "Nom : NGUEMA", "Prenom(s) : ESTELLE", "Ne(e) le : 21/04/88", "N\u00b0 Carte: 550381726", "Republique Gabonaise"));
        String[] read = new OCRManager(RuntimeEnvironment.getApplication()).Manager(card);
        // Only indexes 0, 1, 2 and 4 are checked: piece type, surname, first names and card
        // number; index 3 is left out.
        assertEquals("Carte d'Identite Nationale|NGUEMA|ESTELLE|550381726", read[0] + "|" + read[1] + "|" + read[2] + "|" + read[4]);
    }
}
