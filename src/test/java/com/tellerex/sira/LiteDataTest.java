/*
 * Exercises the two local SQLite helpers directly, without signing in. LiteContrat inserts, lists
 * newest first, updates and deletes contract rows. LiteUser stores, finds and clears the single
 * user.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.liteData.LiteUser;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.vo.LocalContrat;
import com.tellerex.sira.vo.LocalUser;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiteDataTest {

    /** TBCONTRAT keeps every column and lists newest first, updates and deletes by id; TBUSER holds the one user stored after vider, by either insert. */
    @Test
    public void rowsAsTheAppUsesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiteContrat lite = new LiteContrat(app);
        // Arguments in order: payload, synchro, three image paths, message, signature bytes and
        // sim payload, matching the getters asserted below.
        lite.insertContrat("{\"a\":1}", "0", "/p/1.jpg", "/p/2.jpg", "/p/3.jpg", "En attente de transfert", new byte[] {1, 2}, "{}");
        lite.insertContrat("{\"b\":2}", "0", null, null, null, "En attente de transfert", null, null);
        List<LocalContrat> rows = lite.getListContrat();
        // Index 1 is the first insert, because the list is newest first.
        LocalContrat first = rows.get(1);
        assertEquals("{\"b\":2}", rows.get(0).getPayload());
        // The creation date is set at insert time, formatted with appShortFormat from the current
        // date.
        assertEquals("{\"a\":1}|/p/1.jpg|/p/2.jpg|/p/3.jpg|{}|" + Constantes.appShortFormat.format(new Date()), first.getPayload() + "|"
                + first.getFirstPath() + "|" + first.getSecondPath() + "|" + first.getThirdPath() + "|" + first.getSimpayload() + "|" + first.getCreationDate());
        assertArrayEquals(new byte[] {1, 2}, first.getSignature());
        lite.UpdateContrat(first.getId(), "2", "Echec");
        lite.deletecontrat(rows.get(0).getId());
        rows = lite.getListContrat();
        assertEquals(1, rows.size());
        // The update changed only the synchro and message of the remaining row.
        assertEquals("2 Echec", rows.get(0).getSynchro() + " " + rows.get(0).getMsg());

        LocalUser user = new LocalUser();
        user.setLogin("agent1");
        new LiteUser(app).insertUsr(user);
        // vider empties the user table, so findUser returns null.
        new LiteUser(app).vider();
        assertNull(new LiteUser(app).findUser());
        user.setStatus("Actif");
        user.setCode("AGT001");
        new LiteUser(app).insertUsr(user);
        LocalUser found = new LiteUser(app).findUser();
        assertEquals("agent1 Actif AGT001", found.getLogin() + " " + found.getStatus() + " " + found.getCode());
        new LiteUser(app).vider();
        // initinsertUsr stores a user from separate fields instead of a LocalUser.
        new LiteUser(app).initinsertUsr("agent2", "pwd", "{}", "Actif", "AGT002");
        assertEquals("agent2", new LiteUser(app).findUser().getLogin());
    }
}
