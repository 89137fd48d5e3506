/*
 * Checks the home activity after sign-in: drawer entries hidden by privileges, the toolbar title,
 * the Accueil fragment, the sending service, the Accueil buttons, help, quit, disconnect and the
 * double back press. mainScreen signs in and builds AppMainActivity from the intent the login
 * screen started, so it gets the same extras as a real launch. drawer reads the NavigationView
 * menu those tests act on.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.tellerex.sira.activities.AppLoginActivity;
import com.tellerex.sira.activities.AppMainActivity;
import com.tellerex.sira.activities.AppSendContratServices;
import com.tellerex.sira.activities.IdentifierContrat;
import com.tellerex.sira.activities.ListeContrat;
import com.tellerex.sira.liteData.LiteUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /** agent1's main screen shows every drawer entry, the name as menu title and the Accueil page, and starts the sending service. */
    @Test
    public void mainScreenOpensForTheSignedInAgent() {
        AppMainActivity main = mainScreen("agent1", "sira2024");
        Menu nav = drawer(main);
        // agent1's privileges leave every drawer item visible.
        for (int i = 0; i < nav.size(); i++) assertTrue(nav.getItem(i).isVisible());
        assertEquals("Jean MOUSSAVOU", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_main_setting2).getTitle());
        assertTrue(main.getFragmentManager().findFragmentByTag("ACCUEIL").isVisible());
        // Opening the main screen must start AppSendContratServices.
        assertEquals(AppSendContratServices.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    /** agent2 holds only btn_identif_contrat: new contract and reconstruction are hidden, identification, list and stats stay. */
    @Test
    public void privilegesHideDrawerEntries() {
        Menu nav = drawer(mainScreen("agent2", "ident2024"));
        assertFalse(nav.findItem(R.id.nav_newContrat).isVisible());
        assertFalse(nav.findItem(R.id.nav_reconstruction).isVisible());
        assertTrue(nav.findItem(R.id.nav_identification).isVisible());
        assertTrue(nav.findItem(R.id.nav_listeContrat).isVisible());
        assertTrue(nav.findItem(R.id.nav_stat).isVisible());
    }

    /** An empty privilege list hides the entries and leaves the main screen in place, without starting it again. */
    @Test
    public void emptyPrivilegesDoNotStartTheMainScreenAgain() {
        shadowOf(signIn("agent1", "sira2024")).getNextStartedActivity();
        // Overwrites the stored privileges with an empty string. The screen is then built with no
        // login intent.
        prefs().edit().putString("connected_user_privilleges", "").putString("connected_user_signature", "vide").commit();
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Drains every started activity, and none may be another AppMainActivity.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(new ComponentName(main, AppMainActivity.class), next.getComponent());
        assertFalse(drawer(main).findItem(R.id.nav_newContrat).isVisible());
        assertFalse(main.isFinishing());
    }

    /** The Accueil buttons: new contract asks for the serial, the others open IdentifierContrat and ListeContrat. */
    @Test
    public void accueilButtonsOpenTheirJobs() {
        AppMainActivity main = mainScreen("agent1", "sira2024");
        main.findViewById(R.id.btn_nouv_contratd).performClick();
        // New contract only shows the serial dialog. If it had started an activity, the next check
        // would pop that one instead of IdentifierContrat.
        assertEquals("RECUPERATION DU NUMERO DE SERIE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        main.findViewById(R.id.btn_identi_mob).performClick();
        assertEquals(IdentifierContrat.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_liste_contrat).performClick();
        assertEquals(ListeContrat.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** nav_help shows Apropos; nav_leave asks before quitting; nav_disconnect's Continuer opens the login screen and wipes the data. */
    @Test
    public void helpQuitAndDisconnectEntries() {
        AppMainActivity main = mainScreen("agent1", "sira2024");
        drawer(main).performIdentifierAction(R.id.nav_help, 0);
        // The fragment change is posted, so the test waits until the tag can be found.
        idleUntil(() -> main.getFragmentManager().findFragmentByTag("APROPOS") != null);
        assertTrue(main.getFragmentManager().findFragmentByTag("APROPOS").isVisible());
        drawer(main).performIdentifierAction(R.id.nav_leave, 0);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voulez-vous fermer l'application ?", ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog and keeps the app open.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !quit.isShowing());
        assertFalse(main.isFinishing());
        drawer(main).performIdentifierAction(R.id.nav_disconnect, 0);
        AlertDialog disconnect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Se deconnecter ?", shadowOf(disconnect).getTitle());
        disconnect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Continuer finishes the screen, starts the login activity and empties the user table.
        idleUntil(main::isFinishing);
        assertEquals(AppLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(new LiteUser(main).findUser());
    }

    /** The first back press warns, the second closes the main screen. */
    @Test
    public void twoBackPressesClose() {
        AppMainActivity main = mainScreen("agent1", "sira2024");
        // The first press only shows the toast, while the second finishes the activity.
        main.onBackPressed();
        assertEquals("Cliquer encore pour fermer l'application", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private AppMainActivity mainScreen(String login, String password) {
        AppLoginActivity screen = signIn(login, password);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idleUntil(() -> true);
        return main;
    }

    private static Menu drawer(AppMainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }
}
