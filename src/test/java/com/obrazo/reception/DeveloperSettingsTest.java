/*
 * Drives the login flow under Robolectric to check that a server URL entered on the developer
 * screen is saved and then used. The app starts pointed at a URL where nothing listens, so only
 * the switch to the Host's stub server lets the user-name check succeed.
 */
package com.obrazo.reception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.ui.activity.DeveloperActivity;
import com.obrazo.reception.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/** Job 8: the developer screen's server URL is the one the app then logs in at. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperSettingsTest {
    private Host host;
    /**
     * The core's shared settings object: the test writes the dead URL through it and later reads
     * back the chosen one.
     */
    private final UserSettings settings = ObrazoCore.getInstance().getUserSettings();

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void customServerUrlIsUsedForLogin() throws Exception {
        // The app starts pointed at a server that no longer listens.
        StubServer gone = new StubServer(new File("target/stub-uploads"));
        // start(0) binds a free port and returns its URL. Stopping the server right away leaves a
        // URL that refuses connections.
        settings.setServerUrl(gone.start(0));
        gone.stop();
        ObrazoApiClient.needRebuildApiClient();

        Activity login = host.launch();
        ((EditText) login.findViewById(R.id.editUsername)).setText("developermode137");
        // Typing this user name leads to DeveloperActivity instead of a login request, as the
        // assertion below requires.
        login.findViewById(R.id.buttonLogin).performClick();
        Activity developer = host.next(3_000);
        assertTrue(developer instanceof DeveloperActivity);
        developer.findViewById(R.id.buttonSelectServerUrl).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the last entry of the server list brings up an input dialog for a custom URL
        // once the positive button is pressed.
        choice.getListView().setItemChecked(choice.getListView().getCount() - 1, true);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the input dialog appear before it is taken as the latest dialog.
        host.run(300);
        Dialog input = ShadowDialog.getLatestDialog();
        // The trailing "/ " is deliberate: the assertion below expects the saved URL to be
        // host.server.url() with the slash and space removed.
        Host.views(input.getWindow().getDecorView(), EditText.class).get(0).setText(host.server.url() + "/ ");
        ((androidx.appcompat.app.AlertDialog) input).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity again = host.next(3_000);
        assertTrue(again instanceof LoginActivity);
        assertEquals(host.server.url(), settings.getServerUrl());
        // The user-name check now goes to the chosen server, which asks for anna's password.
        ((EditText) again.findViewById(R.id.editUsername)).setText("anna");
        again.findViewById(R.id.buttonLogin).performClick();
        host.run(300);
        // The stub asks for a phone number before the password, so this prompt must be answered
        // first.
        Dialog phone = ShadowDialog.getLatestDialog();
        Host.views(phone.getWindow().getDecorView(), EditText.class).get(0).setText("0701234567");
        ((androidx.appcompat.app.AlertDialog) phone).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(2_000);
        // A visible password field shows the user-name check reached the chosen server, since the
        // old URL cannot answer.
        assertTrue(again.findViewById(R.id.editPassword).isShown());
    }
}
