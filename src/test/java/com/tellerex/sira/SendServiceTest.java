/*
 * Tests AppSendContratServices against the local TBCONTRAT table and the test server. Rows are
 * written the way the contract form writes them, with a Jackson payload, copied pictures and
 * synchro 0, and then one service pass runs until a condition on the rows holds. The synchro
 * column carries each row's state: 0 waits to be sent, IDENTIFICATION#code#time#sms waits for an
 * SMS code, and 1 and 2 mark answers that keep the row. The message column tells the agent what to
 * do and, when set to the final-confirmation text, triggers the SMS check. A boot-broadcast test
 * checks that the service starts only when rows wait.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tellerex.sira.activities.AppSendContratServices;
import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.JacksonMapper;
import com.tellerex.sira.vo.ContratNature;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.LocalContrat;
import com.tellerex.sira.vo.SimcardVo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class SendServiceTest extends AppTest {

    /** Stores a contract as ContratEditActivity does: Jackson payload, pictures copied, synchro "0"; returns its row. */
    static LocalContrat store(String number, String firstName, boolean isNew, boolean withFiles) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContratVo contrat = new ContratVo();
        contrat.setSimcard(new SimcardVo());
        contrat.getSimcard().setCallNumber(number);
        contrat.setCallNumber(number);
        contrat.setFirstName(firstName);
        contrat.setLastName("MBA");
        contrat.setContratNature(ContratNature.GSM);
        contrat.setNew(isNew);
        // With withFiles false the three picture paths stay null and no signature is stored.
        String[] files = new String[3];
        byte[] signature = null;
        if (withFiles) {
            // A cached recto with the number printed on it is copied by Constantes.copyFiles into
            // the contract's pictures; the three returned paths fill the row's picture columns.
            File recto = new File(app.getCacheDir(), "recto.png");
            Files.copy(picture("RECTO " + number), recto.toPath());
            files = Constantes.copyFiles(number, recto.getPath(), null, null, true, false, false);
            signature = picture("SIGNATURE").readAllBytes();
        }
        String payload = JacksonMapper.INSTANCE.getObjectMapper().writeValueAsString(contrat);
        new LiteContrat(app).insertContrat(payload, "0", files[0], files[1], files[2], "En attente de transfert", signature, "");
        // get(0) is taken as the row just inserted, so callers rely on getListContrat listing it
        // first.
        return rows().get(0);
    }

    /** A row as the service leaves an identification whose SMS code was sent minutesAgo minutes ago. */
    static int identification(String number, String code, int minutesAgo, String sms) throws Exception {
        int id = store(number, "Alice", false, false).getId();
        // minutesAgo becomes a past epoch time: 31 gives 31 * 60000 = 1,860,000 ms before now.
        long time = System.currentTimeMillis() - minutesAgo * 60000L;
        // The row then holds the state the service leaves after sending: synchro
        // IDENTIFICATION#code#time#sms and the SMS-entry message.
        new LiteContrat(RuntimeEnvironment.getApplication()).UpdateContrat(id, "IDENTIFICATION#" + code + "#" + time + "#" + sms, "Saisir le code SMS");
        return id;
    }

    static List<LocalContrat> rows() {
        return new LiteContrat(RuntimeEnvironment.getApplication()).getListContrat();
    }

    static LocalContrat row(int id) {
        // Null once the service has deleted the row.
        return rows().stream().filter(r -> r.getId() == id).findFirst().orElse(null);
    }

    /** Runs one pass of the sending service until the condition holds. */
    private static void sendUntil(BooleanSupplier condition) {
        ServiceController<AppSendContratServices> service = Robolectric.buildService(AppSendContratServices.class).create();
        try {
            idleUntil(condition);
        } finally {
            // Destroyed even when the wait fails, so no service outlives its test.
            service.destroy();
        }
    }

    /** A stored identification reaches the server, comes back with its SMS code, and the confirmed code is checked. */
    @Test
    public void sendsAnIdentificationAndChecksItsSmsCode() throws Exception {
        signIn("agent1", "sira2024");
        int id = store("062110011", "Alice", false, true).getId();
        // Sending makes the server store the contract and answer with its code; the row then waits
        // for the SMS code.
        sendUntil(() -> row(id).getSynchro().startsWith("IDENTIFICATION"));
        JsonObject held = server.contrats("062110011").get(0);
        String code = held.get("codeContrat").getAsString();
        assertEquals("Alice", held.get("firstName").getAsString());
        LocalContrat sent = row(id);
        // The stored time may be any digit run, while code and SMS code must match the server's.
        assertTrue(sent.getSynchro(), sent.getSynchro().matches("IDENTIFICATION#" + code + "#\\d+#" + server.smsCode(code)));
        assertEquals("Saisir le code SMS", sent.getMsg());

        // Changing only the message to the awaiting-final-confirmation text makes the next pass
        // check the SMS code.
        new LiteContrat(RuntimeEnvironment.getApplication()).UpdateContrat(id, sent.getSynchro(), "EN ATTENTE DE CONFIRMATION DEFINITIVE");
        sendUntil(() -> "CODE SMS VERIFIE".equals(row(id).getMsg()));
    }

    /** Two confirmed SMS codes checked in one pass are both marked verified. */
    @Test
    public void checksEverySmsCodeOfAPass() throws Exception {
        signIn("agent1", "sira2024");
        int first = store("062110011", "Alice", false, true).getId();
        int second = store("062110022", "Bruno", false, true).getId();
        // Both rows are sent before either code is checked, so the second pass handles two
        // confirmations at once.
        sendUntil(() -> row(first).getSynchro().startsWith("IDENTIFICATION") && row(second).getSynchro().startsWith("IDENTIFICATION"));
        for (int id : new int[] {first, second})
            new LiteContrat(RuntimeEnvironment.getApplication()).UpdateContrat(id, row(id).getSynchro(), "EN ATTENTE DE CONFIRMATION DEFINITIVE");
        sendUntil(() -> "CODE SMS VERIFIE".equals(row(first).getMsg()) && "CODE SMS VERIFIE".equals(row(second).getMsg()));
    }

    /** A contract dropped for its expired SMS code takes its own pictures along, not those of the one sent before it. */
    @Test
    public void expiredContractDeletesItsOwnPictures() throws Exception {
        signIn("agent1", "sira2024");
        LocalContrat expired = store("062220044", "Chloe", false, true);
        // 31 minutes old, past the limit that a 10-minute code in handlesAnswersAndExpiredSmsCodes
        // stays within.
        new LiteContrat(RuntimeEnvironment.getApplication()).UpdateContrat(expired.getId(),
                "IDENTIFICATION#CTR9#" + (System.currentTimeMillis() - 31 * 60000L) + "#1111", "Saisir le code SMS");
        // A regular contract handled in the same pass; its recto must survive the expired row's
        // deletion.
        LocalContrat sent = store("062110011", "Alice", false, true);
        // The wait ends when the expired row's recto is gone; the row must then be deleted and the
        // sent one's recto kept.
        sendUntil(() -> !new File(expired.getFirstPath()).exists());
        assertNull(row(expired.getId()));
        assertTrue(new File(sent.getFirstPath()).exists());
    }

    /** FILE keeps the row for an edit, NOK keeps the server's error, an acquisition is removed, expired SMS codes are dropped. */
    @Test
    public void handlesAnswersAndExpiredSmsCodes() throws Exception {
        signIn("agent1", "sira2024");
        // Without pictures the server answers FILE, which sets synchro 1 and keeps the row for an
        // edit.
        int file = store("062110022", "Bruno", false, false).getId();
        // The server does not know this number, so synchro 2 keeps the row with the server's
        // message.
        int nok = store("069999999", "Chloe", false, true).getId();
        // isNew true marks an acquisition: once sent, the row and its recto are removed, and the
        // server holds new as true.
        LocalContrat acquisition = store("062110011", "Denis", true, true);
        int late = identification("062220044", "CTR9", 31, "1111");
        int fresh = identification("062220044", "CTR8", 10, "2222");
        int yesterday = identification("062220044", "CTR7", 10, "3333");
        // CREATEDATE is moved back one day in the app's short date format, so a 10-minute code on
        // a row created yesterday is dropped like an expired one.
        new LiteContrat(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE TBCONTRAT SET CREATEDATE = ? WHERE ID = ?",
                new Object[] {Constantes.appShortFormat.format(System.currentTimeMillis() - 86400000L), yesterday});

        // The assertions below rely on the same pass having handled every row by the time the FILE
        // row is marked.
        sendUntil(() -> "1".equals(row(file).getSynchro()));
        assertEquals("Contrat à mettre à jour", row(file).getMsg());
        assertEquals("2", row(nok).getSynchro());
        assertEquals("Numero d'appel inconnu : 069999999", row(nok).getMsg());
        assertNull(row(acquisition.getId()));
        assertFalse(new File(acquisition.getFirstPath()).exists());
        assertTrue(server.contrats("062110011").get(0).get("new").getAsBoolean());
        assertNull(row(late));
        assertNull(row(yesterday));
        // Only the fresh code, 10 minutes old on a row created today, keeps its row and message.
        assertEquals("Saisir le code SMS", row(fresh).getMsg());
    }

    /** After a reboot the sending service starts only when contracts wait in TBCONTRAT. */
    @Test
    public void bootStartsTheServiceOnlyWhenContractsWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With TBCONTRAT empty, the boot broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        store("062110011", "Alice", false, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // One waiting row is enough for the boot broadcast to start the service.
        assertEquals(AppSendContratServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
