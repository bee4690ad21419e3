/*
 * Checks the corridor and room operating modes, the PIN dialog and the display sleep timer. Server
 * app settings are stored during login, before the group screen's Save. The settings helper
 * returns a Runnable that stores the settings and then reports a finished settings command to the
 * core, so the app reacts as if the server had just answered. typePin enters a PIN in the showing
 * code dialog. The tests then read the error dialog, the screens started, the drawer state and the
 * core's sleep mode. The local login helper opens every screen started over eight seconds, because
 * room mode starts both the main and the lock screen.
 */
package com.obrazo.reception.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.business.SleepMode;
import com.obrazo.reception.command.GetAppSettingsCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.push.Pushes;
import com.obrazo.reception.receiver.SleepDisplayReceiver;
import com.obrazo.reception.ui.activity.BlackSleepActivity;
import com.obrazo.reception.ui.activity.CorridorAlarmsActivity;
import com.obrazo.reception.ui.activity.LockScreenActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.dialog.InputCodeDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Corridor and room modes from the server's app settings, with the PIN unlock and the sleep screen (job 23). */
@RunWith(RobolectricTestRunner.class)
public class OperatingModesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Stores the app settings as the app's GetAppSettingsCommand does with the server's answer, and
     * hands the command's result to ObrazoCore as the command service does.
     */
    private static Runnable settings(String... keyValues) {
        // Returned as a Runnable so the login step can run it between ticking the groups and Save.
        // The checked exception from Pushes.settings is wrapped because run cannot throw it.
        return () -> {
            try {
                Pushes.settings(keyValues);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Reports the settings command as finished, with an intent named after its class, so
            // the core handles the newly stored settings as a completed fetch.
            ObrazoCore.getInstance().onServiceResult(0, new Intent(GetAppSettingsCommand.class.getName()), 0, new Bundle(), -1);
        };
    }

    /**
     * The last InputCodeDialogFragment found wins, and the assertion fails if it is not a showing
     * AlertDialog. The PIN goes into the dialog's first EditText, the positive button is pressed,
     * and the host runs 1 s so the check can finish.
     */
    private AlertDialog typePin(Activity main, String pin) {
        Dialog dialog = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InputCodeDialogFragment) {
                dialog = ((InputCodeDialogFragment) fragment).getDialog();
            }
        }
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialog && dialog.isShowing());
        Host.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(pin);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1_000);
        return (AlertDialog) dialog;
    }

    @Test
    public void corridorModeAsksThePinAndAWrongPinLeavesForTheCorridorScreen() {
        // main(host, settings) runs the settings after every group is ticked and before Save.
        Activity main = ScreensTest.main(host, settings("OPERATINGMODE", "corridor", "EDITUNLOCK", "1234",
                "ALLOWSHOWSETTINGS", "true"));
        assertTrue(ScreensTest.has(main, main.getString(R.string.drawer_corridor)));
        // The location grant starts the foreground service again, which stops in corridor mode.
        Pushes.allowLocation(host, main);
        assertFalse(Pushes.notificationTitles(host.app).toString(), Pushes.notificationTitles(host.app).toString().contains("Logged in as anna"));
        // Clears the started activities so that host.next below sees only the screen the error
        // dialog starts.
        ScreensTest.drain(host);
        // "0000" differs from the stored EDITUNLOCK value "1234", so this is the wrong-PIN path.
        typePin(main, "0000");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(main).toString(), ScreensTest.has(main, main.getString(R.string.unlock_error_message)));
        ((AlertDialog) error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity corridor = host.next(5_000);
        assertTrue(String.valueOf(corridor), corridor instanceof CorridorAlarmsActivity);
        // A wrong PIN in corridor mode both opens the corridor screen and finishes the main
        // screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void corridorModeRightPinUnlocksTheDrawer() {
        // "Corridor" is capitalised here and lower case in the test above, so both spellings are
        // exercised.
        Activity main = ScreensTest.main(host, settings("OPERATINGMODE", "Corridor", "EDITUNLOCK", "1234"));
        ScreensTest.drain(host);
        typePin(main, "1234");
        assertTrue(!ScreensTest.has(main, main.getString(R.string.unlock_error_message)));
        // With the right PIN the main screen stays and its drawer entries work.
        assertTrue(!main.isFinishing());
        ScreensTest.drawer(host, main, main.getString(R.string.drawer_other_respondents));
        assertTrue(Host.texts(main).toString(), ScreensTest.has(main, "Ward A"));
    }

    /**
     * Logs in as anna with the settings stored before the group screen's Save, and opens what the
     * app starts for a while; returns the last screen opened of each kind.
     */
    private Map<Class<?>, Activity> login(Runnable beforeSave) {
        // Runs in 200 ms slices until 8 s of wall time pass. In each slice it opens every started
        // intent that has a component and skips implicit ones. A later screen of the same class
        // replaces the earlier one in the map.
        Activity groups = host.login(host.launch(), "anna", "anna123", "0701234567");
        host.run(1_500);
        beforeSave.run();
        groups.findViewById(R.id.buttonSave).performClick();
        Map<Class<?>, Activity> screens = new HashMap<>();
        long end = System.currentTimeMillis() + 8_000;
        while (System.currentTimeMillis() < end) {
            host.run(200);
            Intent intent;
            while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    Activity screen = host.open(intent);
                    screens.put(screen.getClass(), screen);
                }
            }
        }
        return screens;
    }

    @Test
    public void roomModeLocksTheScreenAndItsDrawerOpensOnlyWithTheRightPin() {
        Map<Class<?>, Activity> screens = login(settings("OPERATINGMODE", "Room", "EDITUNLOCK", "1234"));
        Activity main = screens.get(MainActivity.class);
        Activity lock = screens.get(LockScreenActivity.class);
        // Room mode must start both screens, with the lock screen still open.
        assertTrue(screens.toString(), main != null && lock != null && !lock.isFinishing());
        lock.findViewById(R.id.buttonUnlock).performClick();
        assertTrue(lock.isFinishing());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation; typePin then requires the PIN dialog this opening
        // shows.
        drawer.openDrawer(Gravity.START, false);
        typePin(main, "1234");
        // After the right PIN the drawer stays open.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(!ScreensTest.has(main, main.getString(R.string.unlock_error_message)));
        drawer.closeDrawer(Gravity.START, false);
        // Closing and reopening asks for the PIN again, this time answered wrongly.
        drawer.openDrawer(Gravity.START, false);
        typePin(main, "0000");
        assertTrue(ScreensTest.has(main, main.getString(R.string.unlock_error_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the wrong-PIN error returns to the lock screen.
        Activity locked = host.next(3_000);
        assertTrue(String.valueOf(locked), locked instanceof LockScreenActivity);
    }

    @Test
    public void sleepScreenShowsWhenTheDisplayTimesOutAndGoesOnWake() {
        login(settings("OPERATINGMODE", "Room", "AUTOMATIC_DISPLAY", "true", "DISPLAY_SLEEP_TIMEOUT", "30"));
        // The wake push starts the display's sleep timer; the alarm then goes off.
        Pushes.push(host, "{\"Command\":\"DISPLAY_WAKE\",\"PushId\":\"w1\"}");
        // The sleep alarm is recognised by the receiver class in its saved intent; if several
        // match, the last one wins.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm sleepAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (SleepDisplayReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                sleepAlarm = alarm;
            }
        }
        assertTrue(sleepAlarm != null);
        // Clears earlier screens so that host.next returns the one the sleep alarm starts.
        ScreensTest.drain(host);
        // Fires the alarm at once instead of waiting out DISPLAY_SLEEP_TIMEOUT.
        alarms.fireAlarm(sleepAlarm);
        Activity sleep = host.next(3_000);
        assertTrue(String.valueOf(sleep), sleep instanceof BlackSleepActivity && !sleep.isFinishing());
        assertEquals(SleepMode.Sleep, ObrazoCore.getInstance().getSleepMode());
        Pushes.push(host, "{\"Command\":\"DISPLAY_WAKE\",\"PushId\":\"w2\"}");
        // A second wake push while asleep finishes the sleep screen and clears sleep mode.
        assertTrue(sleep.isFinishing());
        assertEquals(SleepMode.None, ObrazoCore.getInstance().getSleepMode());
    }
}
