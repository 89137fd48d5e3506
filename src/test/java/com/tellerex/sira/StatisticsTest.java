/*
 * Stores two contracts of agent1 locally, lets AppSendContratServices send them to the server,
 * then opens StatistiqueActivity from the main screen's navigation menu. Each counter TextView is
 * read by resource name as stat_<period>_<row>_<column>. The periods are aujou, semaine and mois,
 * the rows gsm and mobic, and the columns nouv, identif, audit and accept. An id renamed in the
 * layout gives 0 from getIdentifier and then a NullPointerException.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.tellerex.sira.activities.AppMainActivity;
import com.tellerex.sira.activities.AppSendContratServices;
import com.tellerex.sira.activities.StatistiqueActivity;
import com.tellerex.sira.liteData.LiteContrat;
import com.tellerex.sira.tools.JacksonMapper;
import com.tellerex.sira.vo.ContratNature;
import com.tellerex.sira.vo.ContratVo;
import com.tellerex.sira.vo.SimcardVo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class StatisticsTest extends AppTest {

    /**
     * Prefixes of the counter ids, one per period row group.
     */
    private static final String[] PERIODS = {"aujou", "semaine", "mois"};

    /** The agent's contracts, once the service has sent them, are counted for each period; Rafraichir and Revenir. */
    @Test
    public void countersShowTheAgentsContractsHeldByTheServer() throws Exception {
        Intent main = shadowOf(signIn("agent1", "sira2024")).getNextStartedActivity();
        // The GSM_MOBICASH acquisition is counted under gsm nouv and mobic nouv. The MOBICASH
        // contract, stored with setNew(false), gives the 1 under mobic identif.
        store("062110011", "8924101352718406193", ContratNature.GSM_MOBICASH, true);
        store("062220044", "8924101624859370135", ContratNature.MOBICASH, false);
        // Only create is called; the wait below ends once the server holds one contract for each
        // number.
        ServiceController<AppSendContratServices> service = Robolectric.buildService(AppSendContratServices.class).create();
        idleUntil(() -> server.contrats("062110011").size() == 1 && server.contrats("062220044").size() == 1);
        service.destroy();

        AppMainActivity home = buildActivity(AppMainActivity.class, main).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_stat, 0);
        StatistiqueActivity stats = buildActivity(StatistiqueActivity.class, started(home)).setup().get();
        // Both contracts fall in today, so the week and the month must show the same counts once
        // loading ends.
        idleUntil(() -> Arrays.stream(PERIODS).allMatch(p -> counter(stats, p + "_mobic_nouv").equals("1")));
        for (String p : PERIODS) {
            // The period is passed as the message, so a failure names which period differs.
            assertEquals(p, "1 0 0 0", counters(stats, p + "_gsm"));
            assertEquals(p, "1 1 0 0", counters(stats, p + "_mobic"));
        }

        // Rafraichir restarts StatistiqueActivity itself, and Revenir opens the main screen.
        stats.findViewById(R.id.btn_rafraichir).performClick();
        assertEquals(StatistiqueActivity.class.getName(), started(stats).getComponent().getClassName());
        stats.findViewById(R.id.btn_revenir).performClick();
        assertEquals(AppMainActivity.class.getName(), started(stats).getComponent().getClassName());
    }

    /** Stores a contract of agent1 in TBCONTRAT as the form does, waiting for the sending service. */
    private static void store(String number, String serial, ContratNature nature, boolean acquisition) throws Exception {
        SimcardVo sim = new SimcardVo();
        sim.setCallNumber(number);
        sim.setSerieNumber(serial);
        ContratVo contrat = new ContratVo();
        contrat.setSimcard(sim);
        contrat.setCallNumber(number);
        contrat.setNumeroSerie(serial);
        contrat.setLastName("NGUEMA");
        contrat.setCreatorCode("AGT001");
        contrat.setContratNature(nature);
        contrat.setNew(acquisition);
        // REPLACE_EXISTING lets the same number be stored again in the cache dir without failing.
        File recto = new File(RuntimeEnvironment.getApplication().getCacheDir(), number + ".png");
        Files.copy(picture("RECTO " + number), recto.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Serialised with the app's own JacksonMapper, so the stored JSON uses the field names the
        // app writes.
        new LiteContrat(RuntimeEnvironment.getApplication()).insertContrat(JacksonMapper.INSTANCE.getObjectMapper()
                .writeValueAsString(contrat), "0", recto.getPath(), null, null, "En attente de transfert", null, null);
    }

    /**
     * Joins the four columns in a fixed order, for example "1 1 0 0".
     */
    private static String counters(StatistiqueActivity stats, String row) {
        return Stream.of("nouv", "identif", "audit", "accept").map(c -> counter(stats, row + "_" + c)).collect(Collectors.joining(" "));
    }

    private static String counter(StatistiqueActivity stats, String name) {
        int id = stats.getResources().getIdentifier("stat_" + name, "id", stats.getPackageName());
        return ((TextView) stats.findViewById(id)).getText().toString();
    }
}
