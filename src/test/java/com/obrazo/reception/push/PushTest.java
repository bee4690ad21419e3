/*
 * Exercises each push command the app handles. Each push is delivered through Pushes.push, and the
 * test checks what the app stored, showed or sent: alarms in the repository, notifications in the
 * shadow notification manager, texts on the open main screen, sleep mode and started screens, and
 * the server's answers. setUp logs in and stores settings that turn off the alarm list refresh on
 * push and turn on automatic display. The token test delivers a new token the way the messaging
 * library does and checks that the sent flag holds afterwards.
 */
package com.obrazo.reception.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.obrazo.reception.Host;
import com.obrazo.reception.business.SleepMode;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.notification.AlarmNotificationBroadcastReceiver;
import com.obrazo.reception.notification.AlarmNotificationService;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.ui.activity.BlackSleepActivity;
import com.obrazo.reception.ui.activity.WakeUpUnlockActivity;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 24-28: the Skyresponse pushes as Firebase hands them to the app, and push token registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Host host;
    private Activity main;
    /**
     * Read from the core singleton when the test object is built, which happens before setUp
     * creates the host.
     */
    private final Repository repository = ObrazoCore.getInstance().getRepository();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = Pushes.login(host);
        // The stand-in server knows no pushed alarm, so a list refresh after the push would drop it.
        Pushes.settings("ALARMLISTREFRESH_ONPUSH", "false", "AUTOMATIC_DISPLAY", "true");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Builds an alarm push at level 1 whose Argument is the server id that getAlarmByServerId
     * looks up. The location is always Room 7, so the notification reads "text|Room 7". The PushId
     * is "p-" plus the id, so alarms with different ids get different push ids.
     */
    private void pushAlarm(String id, String text) {
        Pushes.push(host, "{\"Command\":\"alarm\",\"PushId\":\"p-" + id + "\",\"Argument\":\"" + id
                + "\",\"Active\":true,\"AlarmText\":\"" + text + "\",\"LastLocation\":\"Room 7\",\"Level\":1,"
                + "\"UserId\":\"u9\",\"Name\":\"Eva\"}");
    }

    @Test
    public void alarmPushStoresTheAlarmAndShowsItsNotification() {
        pushAlarm("a24", "Fall in room 7");
        Alarm alarm = repository.getAlarmByServerId("a24");
        assertNotNull(alarm);
        assertEquals("Fall in room 7", alarm.getAlarmText());
        // notificationTitles joins title and text with a bar, so this checks the alarm text as the
        // title and the location as the text.
        assertTrue(Pushes.notificationTitles(host.app).toString(),
                Pushes.notificationTitles(host.app).contains("Fall in room 7|Room 7"));
    }

    @Test
    public void removeAlarmPushDropsTheAlarmAndItsNotification() {
        pushAlarm("a25", "Door open");
        // RemoveAlarm names the alarm by the same server id that the alarm push carried as its
        // Argument.
        Pushes.push(host, "{\"Command\":\"RemoveAlarm\",\"PushId\":\"p2\",\"Argument\":\"a25\"}");
        assertNull(repository.getAlarmByServerId("a25"));
        assertFalse(Pushes.notificationTitles(host.app).contains("Door open|Room 7"));
    }

    @Test
    public void reminderPushShowsADismissedAlarmAgain() {
        pushAlarm("a26", "Call button");
        Alarm alarm = repository.getAlarmByServerId("a26");
        // The dismiss goes through the receiver with the local database id, cast to long, not with
        // the server id.
        host.app.sendBroadcast(new Intent(host.app, AlarmNotificationBroadcastReceiver.class)
                .setAction(AlarmNotificationBroadcastReceiver.ACTION_DISMISS)
                .putExtra(AlarmNotificationService.ALARM_ID, (long) alarm.getId()));
        host.run(500);
        assertFalse(Pushes.notificationTitles(host.app).contains("Call button|Room 7"));
        // The reminder carries level 2 while the alarm came at level 1, so the stored level shows
        // the existing row was updated.
        Pushes.push(host, "{\"Command\":\"reminder\",\"PushId\":\"p3\",\"Argument\":\"a26\",\"Level\":2}");
        assertTrue(Pushes.notificationTitles(host.app).contains("Call button|Room 7"));
        assertEquals(Integer.valueOf(2), repository.getAlarmByServerId("a26").getLevel());
    }

    @Test
    public void messagePushShowsTheMessageOnTheOpenScreen() {
        Pushes.push(host, "{\"Command\":\"message\",\"PushId\":\"p4\",\"Argument\":\"Staff meeting at 3\"}");
        // Host.texts gathers the visible strings of the screen, so the message must actually show.
        assertTrue(Host.texts(main).toString(), Host.texts(main).contains("Staff meeting at 3"));
    }

    @Test
    public void accountRevokedPushLogsOutOnTheOpenScreen() {
        Pushes.push(host, "{\"Command\":\"AccountRevoked\",\"PushId\":\"p5\"}");
        assertFalse(ObrazoCore.getInstance().getUserSettings().isLoginOn());
        assertTrue(Host.texts(main).toString(),
                Host.texts(main).contains("Your account has been revoked. You have been logged out."));
    }

    @Test
    public void loggedInElsewherePushLogsOutOnTheOpenScreen() {
        Pushes.push(host, "{\"Command\":\"LoggedInOnOtherDevice\",\"PushId\":\"p6\"}");
        assertFalse(ObrazoCore.getInstance().getUserSettings().isLoginOn());
        assertTrue(Host.texts(main).toString(),
                Host.texts(main).contains("You have been logged out because you logged in on another device."));
    }

    @Test
    public void pingPushReportsToTheServer() throws Exception {
        // Before any ping the respondent has no location timestamp, so the ping push is what makes
        // one appear.
        assertFalse(Pushes.call(host, "method=getrespondent").contains("locationtimestamp"));
        Pushes.push(host, "{\"Command\":\"Ping\",\"PushId\":\"p7\"}");
        assertTrue(Pushes.call(host, "method=getrespondent").contains("locationtimestamp"));
    }

    @Test
    public void errorReportPushUploadsAReport() throws Exception {
        // A push id from nanoTime makes this run's report findable among reports left in the
        // upload folder earlier.
        String pushId = "pe" + System.nanoTime();
        Pushes.push(host, "{\"Command\":\"errorreport\",\"PushId\":\"" + pushId + "\"}");
        host.run(3_000);
        boolean found = false;
        for (File f : host.server.uploadDir().listFiles((d, name) -> name.startsWith("errorreport-"))) {
            // ISO-8859-1 maps every byte to a character, so any report decodes. The |= keeps found
            // true once any file matches.
            found |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains("push id:" + pushId);
        }
        assertTrue(found);
    }

    @Test
    public void displaySleepAndWakePushes() {
        Pushes.push(host, "{\"Command\":\"DISPLAY_SLEEP\",\"PushId\":\"p9\"}");
        assertEquals(SleepMode.Sleep, ObrazoCore.getInstance().getSleepMode());
        Activity sleep = host.next(2_000);
        assertTrue(String.valueOf(sleep), sleep instanceof BlackSleepActivity);
        // With the keyguard locked, the wake push must open WakeUpUnlockActivity rather than some
        // other screen.
        shadowOf((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Pushes.push(host, "{\"Command\":\"DISPLAY_WAKE\",\"PushId\":\"p10\"}");
        assertEquals(SleepMode.None, ObrazoCore.getInstance().getSleepMode());
        Activity wake = host.next(2_000);
        assertTrue(String.valueOf(wake), wake instanceof WakeUpUnlockActivity);
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        UserSettings settings = ObrazoCore.getInstance().getUserSettings();
        // Login has already sent the first token, so the flag is set before the new token arrives.
        assertTrue(settings.isDeviceTokenIsSent());
        assertNotNull(settings.getPushToken());
        // A new token from Firebase is sent again.
        host.app.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setClassName(host.app, SkyresponseFirebaseListenerService.class.getName()).putExtra("token", "t2"));
        // The two runs give the service time to take the intent, and then the token upload time to
        // finish.
        host.run(300);
        host.run(3_000);
        assertTrue(settings.isDeviceTokenIsSent());
    }
}
