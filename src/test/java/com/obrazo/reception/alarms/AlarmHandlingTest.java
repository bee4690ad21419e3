/*
 * Drives the alarm detail screen end to end under Robolectric. Each test logs in through
 * AlarmScreens, opens an alarm row from the list, presses on-screen buttons or detail rows, and
 * then lets the Host's clock run so the app's server calls and screen updates can finish. Results
 * are checked three ways: the texts visible on the screen, the alarm's category as stored in the
 * core repository, and the alarm as the server returns it for the app's session. Each test gets a
 * fresh Host before it runs, and the Host is stopped after it.
 */
package com.obrazo.reception.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.ListView;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.ui.activity.RespondentActivity;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10-13 on the alarm screen: its details, accept, answer to a call-out, take call, mark as
 * done, reason / action / transfer, and command buttons that ask for input.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandlingTest {
    /**
     * Created anew before every test and stopped after it, so no test sees the server or app state
     * left by another.
     */
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void detailsShowTheServersView() {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");

        List<String> texts = Host.texts(alarm);
        // title, details row, the call-out's replies, command button and log from "alarmformated"
        assertTrue(texts.toString(), texts.containsAll(List.of("Fall detected", "Alarm", "On my way",
                "Cannot come", "Open door", "Alarm received")));

        // the user's own rows (userview) behind the user-details menu
        assertFalse(texts.contains("Address"));
        // The address row is reachable only through the user-details menu item. clickMenuItem
        // reports whether the activity handled the item, and the following run gives the screen
        // time to add the user's rows.
        assertTrue(shadowOf(alarm).clickMenuItem(R.id.menu_user_info));
        host.run(1_000);
        assertTrue(Host.texts(alarm).toString(), Host.texts(alarm).contains("Address"));
    }

    /** Bo has taken alarm 1003: its screen names him, and the name leads to his respondent screen. */
    @Test
    public void respondedAlarmLeadsToItsRespondent() {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Index 1 takes the row from the second alarm list, not the first tab, because the alarm
        // already taken by another respondent is listed there.
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund", 1);

        AlarmScreens.press(alarm, "Responded by Bo Ek");
        // The responder label starts a new activity; host.next waits for it, with 5_000 as its
        // limit.
        Activity respondent = host.next(5_000);
        host.run(2_000);

        assertEquals(RespondentActivity.class, respondent.getClass());
        assertTrue(Host.texts(respondent).toString(), Host.texts(respondent).contains("Bo Ek"));
    }

    @Test
    public void acceptThenMarkAsDone() throws Exception {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Karl Ek");

        // After accepting, the button must disappear and the log line must show the acceptor. The
        // category is read from the repository, so this checks local storage rather than the
        // screen.
        AlarmScreens.press(alarm, "Accept");
        host.run(3_000);
        assertFalse(Host.texts(alarm).contains("Accept"));
        assertTrue(Host.texts(alarm).toString(), Host.texts(alarm).contains("Accepted (Anna Berg)"));
        assertEquals(AlarmCategory.AlarmMyResponsibility.getValue(), category("1002"));

        // Mark as done must finish the screen. The alarm must be deactivated both locally and in
        // the server's copy, which is fetched with the app's own token.
        AlarmScreens.press(alarm, "Mark as done");
        host.run(3_000);
        assertTrue(alarm.isFinishing());
        assertEquals(AlarmCategory.AlarmDeactivated.getValue(), category("1002"));
        assertTrue(AlarmScreens.alarmOnServer(host, "1002").contains("<active>false</active>"));
    }

    @Test
    public void answerToCallOut() {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");

        // Answering one reply removes the other reply button and makes the alarm the user's
        // responsibility.
        AlarmScreens.press(alarm, "On my way");
        host.run(3_000);

        List<String> texts = Host.texts(alarm);
        assertTrue(texts.toString(), texts.contains("Reply: On my way (Anna Berg)"));
        assertFalse(texts.contains("Cannot come"));
        assertEquals(AlarmCategory.AlarmMyResponsibility.getValue(), category("1001"));
    }

    @Test
    public void takeCallRow() throws Exception {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Karl Ek");

        // Call is a detail row, not a button. pressRow scrolls the details list until a row with
        // that label is bound, then presses its action image. Only the server's log shows the
        // result.
        AlarmScreens.pressRow(host, alarm, "Call");
        host.run(2_000);

        assertTrue(AlarmScreens.alarmOnServer(host, "1002").contains("Call taken (Anna Berg)"));
    }

    @Test
    public void commandButtonWithInput() {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Karl Ek");

        // The command opens an input dialog. The short run lets it appear before answerDialog
        // fills its first EditText and confirms. The toast then echoes both the command and the
        // text that was sent.
        AlarmScreens.press(alarm, "Leave message");
        host.run(300);
        AlarmScreens.answerDialog("Back in 5");
        host.run(2_000);

        assertEquals("Command Leave message: Back in 5 sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dateTimeCommandOnADeviceWithOtherDigits() {
        // Login runs before the locale switch, so only the command flow runs under a locale whose
        // digits may differ. The expected toast requires the sent timestamp to keep ASCII digits.
        Activity list = AlarmScreens.loginToList(host);
        Locale locale = Locale.getDefault();
        // The old default is restored in finally, so later tests keep it even if a step throws.
        Locale.setDefault(new Locale("ar"));
        try {
            Activity alarm = AlarmScreens.open(host, list, "Karl Ek");
            AlarmScreens.press(alarm, "Call back at");
            host.run(300);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The month is zero-based, so 0 is January: year 2026, month 0, day 5 is sent as
            // 2026-01-05.
            date.updateDate(2026, 0, 5);
            date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            host.run(300);
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // 9 and 30 become 09:30:00, with the seconds filled as zero.
            time.updateTime(9, 30);
            time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
            host.run(2_000);
        } finally {
            Locale.setDefault(locale);
        }

        assertEquals("Command Call back at: 2026-01-05 09:30:00 sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reasonAndTransfer() throws Exception {
        Activity alarm = elsasAlarmAsHerOwn();

        AlarmScreens.press(alarm, "Reason");
        // choose waits briefly for the options dialog, then clicks the entry whose text matches.
        choose("False alarm");
        host.run(3_000);
        assertTrue(Host.texts(alarm).toString(), Host.texts(alarm).contains("Registered reason: False alarm (Anna Berg)"));

        AlarmScreens.press(alarm, "Transfer");
        choose("Night team");
        host.run(3_000);
        assertTrue(AlarmScreens.alarmOnServer(host, "1001").contains("Transferred to Night team (Anna Berg)"));
        // Once transferred, the alarm is no longer the user's, so its stored category falls back
        // to not responded.
        assertEquals(AlarmCategory.AlarmNotResponded.getValue(), category("1001"));
    }

    /** Elsa's alarm requires an action: it is asked first and registered before the clear. */
    @Test
    public void markAsDoneAsksTheRequiredActionFirst() throws Exception {
        Activity alarm = elsasAlarmAsHerOwn();

        // A required action is pending, so Mark as done shows the action options first. After the
        // short run the screen is therefore still open.
        AlarmScreens.press(alarm, "Mark as done");
        host.run(300);
        assertFalse(alarm.isFinishing());
        choose("Helped up");
        host.run(3_000);

        String onServer = AlarmScreens.alarmOnServer(host, "1001");
        // The action log line and the inactive flag must both appear in the same server reply.
        assertTrue(onServer, onServer.contains("Registered action: Helped up (Anna Berg)") && onServer.contains("<active>false</active>"));
        assertTrue(alarm.isFinishing());
    }

    /** Opens Elsa's alarm and answers its call-out, which makes it anna's own. */
    private Activity elsasAlarmAsHerOwn() {
        // Answering the call-out is what turns the alarm into the user's own, which the reason,
        // transfer and required-action tests depend on.
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");
        AlarmScreens.press(alarm, "On my way");
        host.run(3_000);
        return alarm;
    }

    /** Picks the option with the given text in the latest options dialog. */
    private void choose(String option) {
        // Callers press the button just before calling this, so the dialog needs this short run to
        // open.
        host.run(300);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // Matching uses equals on the item itself, so the adapter's items must be the option
            // strings.
            if (option.equals(list.getItemAtPosition(i))) {
                // performItemClick with a null view and the index as id still fires the list's
                // item-click listener.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item matches; the message names the missing option.
        throw new AssertionError("no option " + option);
    }

    private static int category(String serverId) {
        // Returns the stored integer form, which callers compare with AlarmCategory.getValue().
        return ObrazoCore.getInstance().getRepository().getAlarmByServerId(serverId).getCategory();
    }
}
