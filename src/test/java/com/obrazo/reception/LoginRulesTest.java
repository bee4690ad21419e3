/*
 * Drives the login's failing paths against the host's server and checks that nothing is kept
 * afterwards: a refused password, a token the server ends before the group choice is saved, a
 * rejected two-factor code, and an empty user name stopped by the form. Each test gets a fresh
 * Host, and the ObrazoCore settings are read to see what the app stored.
 */
package com.obrazo.reception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login's error paths: server errors (credentials, token, two-factor) and the form check. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private Host host;
    /**
     * This is the same settings object Host writes the server URL into, so assertions see exactly
     * what the app saved.
     */
    private final UserSettings settings = ObrazoCore.getInstance().getUserSettings();

    @Before
    public void startHost() throws Exception {
        // A new Host per test starts its server on a free port and points the app at it before any
        // screen opens.
        host = new Host();
    }

    @After
    public void stopHost() {
        // Stopping the server after each test lets the next test's Host start its own.
        host.stop();
    }

    @Test
    public void wrongPasswordShowsErrorAndStaysOut() {
        Activity screen = host.launch();
        // Null means no new activity opened: follow stops at an error dialog without an input
        // field, or gives up after 20 s.
        assertNull(LoginFlow.signIn(host, screen, "anna", "wrong", "0701234567", null));
        assertTrue(Host.texts(screen).toString(), Host.texts(screen).contains("Wrong user name or password"));
        // A refused login must leave neither the login flag nor a token behind.
        assertFalse(settings.isLoginOn());
        assertNull(settings.getAuthToken());
    }

    @Test
    public void invalidTokenShowsErrorAndKeepsGroupScreen() throws Exception {
        Activity groups = LoginFlow.signIn(host, host.launch(), "anna", "anna123", "0701234567", null);
        // Settling drops the activity starts still pending, so host.next below sees only what Save
        // starts.
        LoginFlow.settle(host, 1_500);
        // The token ends on the server's side (as after a logout elsewhere).
        LoginFlow.api(host, "method=logout&authtoken=" + settings.getAuthToken());
        groups.findViewById(R.id.buttonSave).performClick();
        Activity next = host.next(3_000);
        // host.next may return null after 3 s; instanceof is false for null too, so this only
        // rules out reaching the main screen.
        assertFalse(next instanceof MainActivity);
        assertTrue(Host.texts(groups).toString(), Host.texts(groups).contains("Missing or unknown token"));
        assertFalse(settings.isSelectedRespondentGroups());
    }

    @Test
    public void wrongTwoFactorCodeSaysSoAndAsksAgain() {
        Activity screen = host.launch();
        // follow spots the code dialog by its title and fills in "0000"; after the rejection the
        // next dialog has no input, so follow returns null.
        assertNull(LoginFlow.signIn(host, screen, "bo", "bo123", "0705551234", "0000"));
        assertTrue(Host.texts(screen).contains(screen.getString(R.string.two_factor_authentication_wrong_code)));
        assertNull(settings.getAuthToken());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the main thread handle the OK click so the code dialog can be shown again.
        host.run(300);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertTrue(LoginFlow.dialogTexts(again).contains(screen.getString(R.string.two_factor_authentication_title)));
        // Exactly one input field means the code can be typed again.
        assertEquals(1, Host.views(again.getWindow().getDecorView(), EditText.class).size());
    }

    @Test
    public void emptyUserNameIsRefused() {
        Activity screen = host.launch();
        screen.findViewById(R.id.buttonLogin).performClick();
        host.run(500);
        TextInputLayout layout = screen.findViewById(R.id.textInputLayoutUsername);
        assertEquals(screen.getString(R.string.username_can_not_be_empty), String.valueOf(layout.getError()));
        // No dialog appeared at all, so the refusal shows only as the field's error.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
