/*
 * Checks that app settings downloaded from the server replace those stored earlier, as
 * BusinessLogicRules then reads them. It also checks how HttpCommand counts a network failure and
 * posts or clears the no-connection notification. storeSettings parses key/value pairs into
 * AppSetting objects with the app's serializer and saves them, standing for an earlier server's
 * answer. warningShown scans posted notifications for the no-connection text. Each test logs in
 * first so its commands carry a token.
 */
package com.obrazo.reception.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.storage.UserSettings;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's app settings as UserSettings stores them and the app's rules read them (timeouts,
 * retries, read-only), and the network warning delay that HttpCommand applies to failed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsRulesTest {
    private Host host;
    private Requests requests;
    private UserSettings settings;

    @Before
    public void start() throws Exception {
        host = new Host();
        requests = new Requests(host);
        settings = ObrazoCore.getInstance().getUserSettings();
        requests.login("anna", "anna123", null);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void serverSettingsReplaceTheStoredOnes() throws Exception {
        // what an earlier server sent; this one sends other values or none
        storeSettings("READONLY", "true", "NUMRETRIES", "3", "CONNECTIONTIMEOUT", "5");
        // The stored READONLY value of true is in effect before the download.
        assertTrue(BusinessLogicRules.isAlarmReadonly(false));

        // After the download none of the three earlier values remains: read-only is off, the
        // connection timeout is 20000 instead of 5, and retries are 1 instead of 3.
        assertEquals(0, requests.run(GetAppSettingsCommand.class, GetAppSettingsCommand.prepareParameters()).code);

        assertFalse(BusinessLogicRules.isAlarmReadonly(false));
        assertEquals(20_000, BusinessLogicRules.getConnectionTimeout());
        assertEquals(25_000, BusinessLogicRules.getReadTimeout());
        assertEquals(1, BusinessLogicRules.getNumRetries());
        assertTrue(BusinessLogicRules.needUpdateAlarmListOnPush());
        assertTrue(settings.isNFCBackgroundSupport());
    }

    @Test
    public void networkFailureWarnsAfterTheDelayAndASuccessClearsIt() throws Exception {
        storeSettings("NETWORKWARNINGMINUTES", "1");
        // a first failure more than a minute ago
        long earlier = System.currentTimeMillis() - 61_000;
        settings.saveLastNetworkErrorTimestamp(earlier);
        // With the server stopped, the next call fails at the network level rather than with an
        // HTTP status.
        host.server.stop();

        Requests.Result failed = requests.run(GetAlarmsCommand.class, GetAlarmsCommand.prepareParameters());
        assertEquals(-1, failed.code);
        assertEquals(HttpCommand.TypeError.ErrorNetwork, failed.data.getSerializable(HttpCommand.TYPE_ERROR));
        // The failure is counted once, and the stored timestamp moves forward from the earlier
        // value.
        assertEquals(1, settings.getNumberAnnoyingAboutNetworkError());
        assertTrue(settings.getLastNetworkErrorTimestamp() > earlier);
        assertTrue(warningShown());

        // The server restarts on a port it chooses, so its new URL is stored and the API client is
        // rebuilt before the next call.
        settings.setServerUrl(host.server.start(0));
        ObrazoApiClient.needRebuildApiClient();
        assertEquals(0, requests.run(GetAlarmsCommand.class, GetAlarmsCommand.prepareParameters()).code);
        // A success resets both the counter and the timestamp to zero and removes the
        // notification.
        assertEquals(0, settings.getNumberAnnoyingAboutNetworkError());
        assertEquals(0, settings.getLastNetworkErrorTimestamp());
        assertFalse(warningShown());
    }

    private void storeSettings(String... keyValues) throws Exception {
        ArrayList<AppSetting> list = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Each pair becomes an appsetting element with a key and a defaultvalue; an odd number
            // of arguments would fail with an index out of bounds at keyValues[i + 1].
            list.add(ObrazoApiClient.getSerializer().read(AppSetting.class, "<appsetting><key>" + keyValues[i]
                    + "</key><defaultvalue>" + keyValues[i + 1] + "</defaultvalue></appsetting>"));
        }
        settings.saveAppSettings(list);
    }

    private boolean warningShown() {
        String text = host.app.getString(R.string.notification_error_no_connection);
        for (Notification n : shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf makes a notification with no text compare as the string null instead
            // of throwing.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }
}
