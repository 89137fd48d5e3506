/*
 * Checks the number-identification screen reached from the drawer. Each server answer to a
 * searched call number must show its own dialog, and OUI must start the contract form with the
 * matching extra and store callNumber in preferences. search types the number, clicks Valider and
 * waits until the progress dialog is replaced by the answer. yes presses the positive button and
 * returns the started form intent, asserting that the screen has finished.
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
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.tellerex.sira.activities.AppMainActivity;
import com.tellerex.sira.activities.ContratEditActivity;
import com.tellerex.sira.activities.IdentifierContrat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class IdentifyTest extends AppTest {

    /** Drawer entry, identifiable number, OUI: the contract form opens for that SIM. */
    @Test
    public void identifiableNumberOpensTheContractForm() {
        // Signing in starts the main screen, and that intent is built into AppMainActivity.
        Intent main = shadowOf(signIn("agent1", "sira2024")).getNextStartedActivity();
        AppMainActivity home = buildActivity(AppMainActivity.class, main).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_identification, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(IdentifierContrat.class.getName(), next.getComponent().getClassName());
        IdentifierContrat screen = buildActivity(IdentifierContrat.class, next).setup().get();

        AlertDialog dialog = search(screen, "062220044");
        assertTrue(message(dialog).startsWith("Le numero 062220044 est identifiable."));
        Intent form = yes(screen, dialog);
        assertEquals("vrai", form.getStringExtra("identifiable"));
        // OUI saves the number and its SIM serial to preferences before the form opens.
        assertEquals("062220044", prefs().getString("callNumber", null));
        assertEquals("8924101624859370135", prefs().getString("simcode", null));
    }

    /** Every other answer: empty field, number not in service, and each active SIM's dialog and form extra. */
    @Test
    public void eachAnswerGetsItsDialog() {
        signIn("agent1", "sira2024");
        IdentifierContrat screen = buildActivity(IdentifierContrat.class).setup().get();
        // Valider with an empty field only sets an error on the search field.
        screen.findViewById(R.id.identifyValiderButton).performClick();
        assertEquals("Veuillez remplir ce champ svp!", ((EditText) screen.findViewById(R.id.identifyResearch)).getError());
        assertEquals("Ce numero n'est pas eligible a l'identification", message(search(screen, "062440099")));
        AlertDialog dialog = search(screen, "062330066");
        // An already identified number gets an acknowledgement, and its positive button leaves the
        // screen open.
        assertEquals("Numero identifie!  \n N°Appel: 062330066 \n N°SIM: 8924101847362915047", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // Each row gives the number, the text the dialog must contain, and the form extra expected
        // to be vrai.
        String[][] cases = {
                {"062330055", "a un contrat GSM deja identifie", "identifiablemobicash"},
                {"062330077", "avec des Noms differents", "identifiablegsmmobicash"},
                {"062330088", "Moov Money deja identifie mais pas de contrat GSM", "identifiablegsmmobicash"}};
        for (String[] c : cases) {
            // A fresh screen is built for each case, because yes finishes the previous one.
            screen = buildActivity(IdentifierContrat.class).setup().get();
            dialog = search(screen, c[0]);
            assertTrue(c[0], message(dialog).contains(c[1]));
            assertEquals(c[0], "vrai", yes(screen, dialog).getStringExtra(c[2]));
            assertEquals(c[0], prefs().getString("callNumber", null));
        }
    }

    private static AlertDialog search(IdentifierContrat screen, String number) {
        ((EditText) screen.findViewById(R.id.identifyResearch)).setText(number);
        screen.findViewById(R.id.identifyValiderButton).performClick();
        // The dialog shown right after the click is the progress dialog. The identity comparison
        // waits for a different one, the answer.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent yes(IdentifierContrat screen, AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContratEditActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        return form;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
