/*
 * Drives the contract list screen over rows prepared with SendServiceTest's static helpers:
 * tapping a row, typing the SMS code, asking for a new code and emptying failed contracts.
 * identification stores a row awaiting an SMS code. Its synchro field holds #-separated parts that
 * the list compares and rewrites, and row and rows read the table back. Each tap builds a new
 * ListeContrat, so every check sees the table as it is at that moment.
 */
package com.tellerex.sira;

import static com.tellerex.sira.SendServiceTest.identification;
import static com.tellerex.sira.SendServiceTest.row;
import static com.tellerex.sira.SendServiceTest.rows;
import static com.tellerex.sira.SendServiceTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellerex.sira.activities.ListeContrat;
import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.vo.LocalContrat;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContractListTest extends AppTest {

    /**
     * Builds a fresh list and clicks position 0, the newest row. getView renders that row so its
     * texts can be read.
     */
    private static View tapFirstRow() {
        ListView list = Robolectric.buildActivity(ListeContrat.class).setup().get().findViewById(R.id.contratlist);
        View first = list.getAdapter().getView(0, null, list);
        list.performItemClick(first, 0, 0);
        return first;
    }

    /**
     * Joins the id, name, number, time and state texts, each followed by a bar, as the first test
     * compares them.
     */
    private static String text(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.Txtid, R.id.TxtNom, R.id.TxtNumero, R.id.TxtTemps, R.id.TxtEtat})
            s.append(((TextView) row.findViewById(id)).getText()).append('|');
        return s.toString();
    }

    /** Types the code in the SMS dialog and sends it. */
    private static void enter(String code) {
        // The latest dialog must be the SMS-code prompt. Its custom view is the EditText the code
        // is typed into.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Entrer le Code envoye par SMS au client", shadowOf(dialog).getMessage());
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The list shows the contract; the right SMS code leaves it waiting for the final confirmation. */
    @Test
    public void rightSmsCodeAwaitsFinalConfirmation() throws Exception {
        int id = identification("062110011", "CTR100001", 0, "4821");
        // A third argument of 0 shows time 0, and the state column shows the row's message.
        assertEquals(id + "|Alice MBA|062110011|0|Saisir le code SMS|", text(tapFirstRow()));
        enter("4821");
        // A matching code changes the row's message to waiting for final confirmation.
        assertEquals("Code SMS correct", latestMessage());
        assertEquals("EN ATTENTE DE CONFIRMATION DEFINITIVE", row(id).getMsg());
    }

    /** A wrong code is refused and an empty one asks for the code; the row keeps its state. */
    @Test
    public void wrongOrEmptySmsCodeChangesNothing() throws Exception {
        int id = identification("062110011", "CTR100001", 2, "4821");
        tapFirstRow();
        // 4812 differs from the stored 4821, so it is refused.
        enter("4812");
        assertEquals("Oups!!! code SMS incorrect", latestMessage());
        tapFirstRow();
        // An empty entry is refused by a toast, not a dialog, and the row message stays unchanged.
        enter("");
        assertEquals("Veuillez remplir le code SMS svp!", ShadowToast.getTextOfLatestToast());
        assertEquals("Saisir le code SMS", row(id).getMsg());
    }

    /** The code of a contract checked before is no code for a row whose synchro holds none. */
    @Test
    public void smsCodeOfAnotherContractIsRefused() throws Exception {
        // The identification row holds code 4821. The later row gets synchro "1", which has no
        // code part.
        int checked = identification("062110011", "CTR100001", 0, "4821");
        int edit = store("062110022", "Bruno", false, false).getId();
        new LiteContrat(RuntimeEnvironment.getApplication()).UpdateContrat(edit, "1", "Contrat à mettre à jour");
        ListView list = Robolectric.buildActivity(ListeContrat.class).setup().get().findViewById(R.id.contratlist);
        // Position 1 is the older identification row, because the list is newest first. The
        // correct code is accepted there.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        enter("4821");
        assertEquals("EN ATTENTE DE CONFIRMATION DEFINITIVE", row(checked).getMsg());
        // Position 0 is the row with synchro "1". The same code is refused there because that
        // synchro has no code to match.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        enter("4821");
        assertEquals("Oups!!! code SMS incorrect", latestMessage());
        assertEquals("Contrat à mettre à jour", row(edit).getMsg());
    }

    /** After 5 minutes a tap asks the server for a new SMS code; after 3 sends the list asks no more. */
    @Test
    public void resendsTheSmsCodeAfterFiveMinutesAtMostThreeTimes() throws Exception {
        // With 6 as the third argument, the tap offers to resend the code instead of asking for
        // it.
        int id = identification("062330055", "ANC0055", 6, "1111");
        tapFirstRow();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Demander le code SMS à nouveau?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The resend is asynchronous. It is done when the last # part, the send count, becomes 1.
        idleUntil(() -> row(id).getSynchro().endsWith("#1"));
        assertEquals("Nouveau code SMS envoye au 062330055", latestMessage());
        // Part 3 of the synchro is the SMS code, which must equal the one the server now holds for
        // ANC0055.
        String[] synchro = row(id).getSynchro().split("#");
        assertEquals(server.smsCode("ANC0055"), synchro[3]);
        assertEquals("Saisir le code SMS", row(id).getMsg());

        // Rewrites the synchro as IDENTIFICATION, number, a send time six minutes old, the code,
        // and a count of 3. The row is then past the five-minute delay but at the send limit.
        new LiteContrat(RuntimeEnvironment.getApplication()).UpdateContrat(id,
                "IDENTIFICATION#ANC0055#" + (System.currentTimeMillis() - 6 * 60000L) + "#1111#3", "Temps depasse");
        // Clears the recorded dialogs so the null check proves this tap opened none.
        ShadowAlertDialog.reset();
        tapFirstRow();
        assertEquals("Nombre maximum de 3 SMS déjà envoyé", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Vider removes the failed contracts (synchro "2") with their pictures and keeps the others. */
    @Test
    public void viderRemovesOnlyFailedContracts() throws Exception {
        // Stores one waiting row and one failed row. The failed row's first picture path is
        // checked for deletion afterwards.
        int waiting = store("062110022", "Bruno", false, false).getId();
        LocalContrat failed = store("062110011", "Chloe", false, true);
        // Synchro "2" is what marks a row as failed for Vider.
        new LiteContrat(RuntimeEnvironment.getApplication()).UpdateContrat(failed.getId(), "2", "Echec de transfert au serveur");
        ListeContrat list = Robolectric.buildActivity(ListeContrat.class).setup().get();
        list.findViewById(R.id.btn_vider).performClick();
        // Vider asks for confirmation, and the positive button runs the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(failed.getId()));
        assertFalse(new File(failed.getFirstPath()).exists());
        assertEquals(1, rows().size());
        assertEquals(waiting, rows().get(0).getId());
    }
}
