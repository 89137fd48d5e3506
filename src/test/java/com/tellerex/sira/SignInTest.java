package com.tellerex.sira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellerex.sira.activities.AppLoginActivity;
import com.tellerex.sira.activities.AppMainActivity;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void firstSignInOpensTheMainScreen() {
        AppLoginActivity login = signIn("agent1", "sira2024");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
