/*
 * Sends alarm pushes through Pushes.push and checks what results in the NotificationManager's
 * shadow and in the Repository's alarm-notification rows. setUp logs in through Pushes.login and
 * stores ALARMLISTREFRESH_ONPUSH as false before any test pushes. The first test pushes nothing:
 * it expects a notification titled "Fall detected", for server alarm 1001, to exist already after
 * setUp. The other tests push alarms with extra fields and check whether a notification appears,
 * disappears or uses a silent channel, and whether the alarm's row is kept, removed or marked
 * canceled.
 */
package com.obrazo.reception.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obrazo.reception.Host;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.AlarmNotification;
import com.obrazo.reception.ui.activity.AlarmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 30 (an alarm's notification and its tap), then the bookkeeping of the Repository's
 * alarm-notification rows against the notifications shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {
    private Host host;
    /**
     * Fetched from the ObrazoCore singleton when the test instance is built.
     */
    private final Repository repository = ObrazoCore.getInstance().getRepository();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Pushes.login(host);
        // Stored after login and before any push, so every push in a test sees this setting.
        Pushes.settings("ALARMLISTREFRESH_ONPUSH", "false");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Compares titles with String.valueOf, so a notification with no title becomes "null" instead
     * of throwing; returns the first match, or null if none.
     */
    private Notification shown(String title) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private void pushAlarm(String id, String extra) {
        // The extra text is appended as raw JSON after UserId, so it must start with a comma; the
        // PushId is derived from the alarm id, so each alarm gets its own push id.
        Pushes.push(host, "{\"Command\":\"alarm\",\"PushId\":\"p-" + id + "\",\"Argument\":\"" + id
                + "\",\"Active\":true,\"AlarmText\":\"Alarm " + id + "\",\"UserId\":\"u9\"" + extra + "}");
    }

    private AlarmNotification row(String id) {
        // The alarm is looked up by its server id and then its notification row by the local id;
        // the alarm must exist, because its result is used directly.
        return repository.getAlarmNotificationByAlarmId(repository.getAlarmByServerId(id).getId());
    }

    @Test
    public void tapOnAlarmNotificationOpensTheAlarm() throws Exception {
        Notification notification = shown("Fall detected");
        assertTrue(Pushes.notificationTitles(host.app).toString(), notification != null);
        // Fires the notification's PendingIntent, as a tap would.
        notification.contentIntent.send();
        Activity main = host.next(3_000);
        // The tap may open the main screen first and then the alarm, or the alarm directly, so
        // both orders are accepted.
        Activity alarm = main instanceof AlarmActivity ? main : host.next(5_000);
        assertTrue(String.valueOf(alarm), alarm instanceof AlarmActivity);
        host.run(2_000);
        assertTrue(Host.texts(alarm).toString(), Host.texts(alarm).toString().contains("Fall detected"));
        // After the alarm opens, its notification is gone and its row is kept but marked canceled.
        assertNull(shown("Fall detected"));
        assertTrue(row("1001").getCanceled());
    }

    @Test
    public void alarmThatIsNoLongerNewLosesNotificationAndRow() {
        pushAlarm("a40", "");
        assertTrue(shown("Alarm a40") != null);
        // The same alarm pushed again with RespondentOwn true must remove both the notification
        // and the row.
        pushAlarm("a40", ",\"RespondentOwn\":true");
        assertNull(shown("Alarm a40"));
        assertNull(row("a40"));
    }

    @Test
    public void dismissedAlarmIsNotShownAgainByLaterUpdates() throws Exception {
        pushAlarm("a41", "");
        // Fires the delete intent, as dismissing the notification would; 500 ms lets the app
        // handle it.
        shown("Alarm a41").deleteIntent.send();
        host.run(500);
        // A later alarm updates the notifications; the dismissed one must not come back, and its
        // row stays marked canceled.
        pushAlarm("a42", "");
        assertNull(shown("Alarm a41"));
        assertTrue(shown("Alarm a42") != null);
        assertTrue(row("a41").getCanceled());
    }

    @Test
    public void levelZeroAlarmGetsNoNotificationAndSilentOneASilentChannel() {
        // Level 0 gives no notification and no row; UseSound "false" uses a channel whose id ends
        // in "_silent", while "alarm" does not.
        pushAlarm("a43", ",\"Level\":0");
        assertNull(shown("Alarm a43"));
        assertNull(row("a43"));
        pushAlarm("a44", ",\"UseSound\":\"false\"");
        assertTrue(shown("Alarm a44").getChannelId(), shown("Alarm a44").getChannelId().endsWith("_silent"));
        pushAlarm("a45", ",\"UseSound\":\"alarm\"");
        assertFalse(shown("Alarm a45").getChannelId().endsWith("_silent"));
    }
}
