/*
 * Drives the login and password recovery screens under Robolectric against the server that AppTest
 * runs. The tests check what a first sign-in stores, how later sign-ins are checked offline
 * against the stored user, and what wrong or empty input shows. Each test builds fresh activities:
 * submit fills both fields and clicks the validate button, and assertOpened then reads the next
 * started activity from the shadow. latestMessage reads the message view of the newest dialog, so
 * it expects a dialog to exist and throws a NullPointerException when none was shown.
 */
package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tellerex.sira.activities.AppLoginActivity;
import com.tellerex.sira.activities.AppMainActivity;
import com.tellerex.sira.activities.AppRecoverPasswordActivity;
import com.tellerex.sira.liteData.LiteUser;
import com.tellerex.sira.tools.Constantes;
import com.tellerex.sira.tools.ServiceManager;
import com.tellerex.sira.vo.LocalUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /** The server's user lands in TBUSER and prefs, with privileges and signature status, and the main screen opens. */
    @Test
    public void firstSignInStoresTheUserAndOpensTheMainScreen() {
        AppLoginActivity login = signIn("agent1", "sira2024");
        assertOpened(login, AppMainActivity.class);
        LocalUser stored = users().findUser();
        // The stored password must equal Constantes.crypter applied to the typed one, so what
        // TBUSER holds is the crypter output rather than the text entered.
        assertEquals("agent1 " + Constantes.crypter("sira2024") + " Actif AGT001",
                stored.getLogin() + " " + stored.getPassword() + " " + stored.getStatus() + " " + stored.getCode());
        // Only the userCode key is matched inside the JSON stored under connected_user, so other
        // fields and their order can change without failing this test.
        assertTrue(prefs().getString("connected_user", "").contains("\"userCode\":\"AGT001\""));
        // Privileges are kept as one space-separated string in the order the server gave them.
        assertEquals("btn_new_contrat btn_identif_contrat btn_change_sim", prefs().getString("connected_user_privilleges", ""));
        // The signature status is stored as the text "false", not as a boolean preference.
        assertEquals("false", prefs().getString("connected_user_signature", ""));
        assertEquals("Bienvenue! Jean", ShadowToast.getTextOfLatestToast());
    }

    /** A stored user signs in without the server: wrong password refused, right one opens, a status other than Actif is refused. */
    @Test
    public void laterSignInsAreCheckedAgainstTheStoredUser() {
        signIn("agent1", "sira2024");
        // With the server stopped, the submissions below can only be decided from the stored user;
        // the refusal text differs from the server's 404 text in
        // wrongPasswordOnFirstSignInIsRefusedByTheServer.
        server.stop();
        AppLoginActivity login = submit("agent1", "sira2025");
        // Read without idleUntil, so the offline check must have shown its dialog by the time
        // performClick returns.
        assertEquals("Erreur, identifiants incorrects !", latestMessage());
        assertFalse(login.isFinishing());
        assertOpened(submit("agent1", "sira2024"), AppMainActivity.class);
        // Setting the stored status to Inactif is enough to block the next offline sign-in, even
        // with the right password.
        users().updateUser(users().findUser().getId(), "Inactif");
        login = submit("agent1", "sira2024");
        assertEquals("Votre compte utilisateur a ete desactive, Veuillez contacter votre administrateur", latestMessage());
        assertFalse(login.isFinishing());
    }

    /** The server's 404 for a wrong password says the credentials are wrong and stores nobody. */
    @Test
    public void wrongPasswordOnFirstSignInIsRefusedByTheServer() {
        AppLoginActivity login = submit("agent1", "sira2025");
        // The first sign-in goes to the server, so the dialog only appears once the answer
        // arrives.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Vos parametres d'authentifications sont incorrects !!!", latestMessage());
        assertFalse(login.isFinishing());
        assertNull(users().findUser());
    }

    /** Privileges and signature status that fail once the main screen has opened show no dialog on the closed login screen. */
    @Test
    public void failuresAfterSignInShowNoDialogOnTheClosedScreen() {
        AppLoginActivity login = submit("agent1", "sira2024");
        // The paths are switched after the click, so the sign-in request keeps the good path while
        // the privileges and signature requests that follow it fail.
        ServiceManager.getInstance().setPaths(server.baseUrl() + "ailleurs/");
        // Waits for exactly two such logs, one per failed request; the prefix has two spaces and
        // must match the logged text exactly.
        idleUntil(() -> ShadowLog.getLogsForTag("Constantes").stream().filter(l -> l.msg.startsWith("Erreur  cote serveur")).count() == 2);
        assertOpened(login, AppMainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Empty login and password both get a field error and nothing is sent. */
    @Test
    public void emptyFieldsShowErrorsOnBoth() {
        AppLoginActivity login = submit("", "");
        assertEquals("Veuillez remplir ce champ svp!", ((EditText) login.findViewById(R.id.appAuthLogin)).getError().toString());
        assertEquals("Veuillez remplir ce champ svp!", ((EditText) login.findViewById(R.id.appAuthPasswd)).getError().toString());
        // Empty fields stop the sign-in before any dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    /** resetpwd opens the recovery screen, hadpwd goes back to the login screen. */
    @Test
    public void passwordRecoveryScreenGoesBackToLogin() {
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        login.findViewById(R.id.resetpwd).performClick();
        // assertOpened returns the started intent so the recovery screen can be built from it.
        Intent next = assertOpened(login, AppRecoverPasswordActivity.class);
        AppRecoverPasswordActivity recovery = Robolectric.buildActivity(AppRecoverPasswordActivity.class, next).setup().get();
        recovery.findViewById(R.id.hadpwd).performClick();
        assertOpened(recovery, AppLoginActivity.class);
    }

    /**
     * Does not wait after the click, so callers that need the server's answer follow it with
     * idleUntil.
     */
    private static AppLoginActivity submit(String login, String password) {
        AppLoginActivity screen = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.appAuthLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.appAuthPasswd)).setText(password);
        screen.findViewById(R.id.authValiderButton).performClick();
        return screen;
    }

    /**
     * Fails with a NullPointerException rather than an assertion message when nothing was started,
     * since next is dereferenced; it also demands that the source screen be finishing.
     */
    private static Intent assertOpened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return next;
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static LiteUser users() {
        return new LiteUser(RuntimeEnvironment.getApplication());
    }
}
