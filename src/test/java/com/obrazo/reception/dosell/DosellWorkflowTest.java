/*
 * Drives the dispenser screens end to end against the simulated dispenser. The tests cover the
 * drawer entry and connect screen, a refused password, a configuration written and read back, the
 * menu's status and clock correction, the fill-medication steps, and the hatch, manuals and
 * premium screens. Each test gets a new Host and DosellSteps. setUp makes UTC the default zone and
 * tearDown restores it, because the expected times are built with Calendar and DateFormat in the
 * default zone and must match what the screens format. A test gets the dispenser password either
 * through a real login (loginToMainScreen) or through storeServerSetting.
 */
package com.obrazo.reception.dosell;

import static com.obrazo.reception.dosell.DosellSteps.shows;
import static com.obrazo.reception.dosell.DosellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.devices.Dosell;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellActivity;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellActivity;
import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;
import com.obrazo.reception.dosell.screens.manuals.activity.ManualsActivity;
import com.obrazo.reception.dosell.screens.menu.DosellMenuActivity;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumActivity;
import com.obrazo.reception.ui.activity.LoginActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The dispenser jobs (issue 12, jobs 33-37), from the drawer's dispenser entry through the
 * dispenser's screens, against the simulated dispenser. The phone's zone is UTC here.
 */
@RunWith(RobolectricTestRunner.class)
public class DosellWorkflowTest {
    private Host host;
    private DosellSteps steps;
    private TimeZone phoneZone;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        steps = new DosellSteps(host);
        // Saved before the change on the next line, so tearDown can put it back.
        phoneZone = TimeZone.getDefault();
        // UTC is a whole number of quarter hours inside the accepted range, so the menu does not
        // refuse it, and dayTime and the screens work in the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(phoneZone);
        host.stop();
    }

    /** Job 33: after a login, the drawer's dispenser entry opens the connect screen, which connects with the server's setting. */
    @Test
    public void drawerEntryConnectsToTheDispenser() {
        Activity main = loginToMainScreen();
        ExpandableListView drawer = main.findViewById(R.id.navigationMenuList);
        // Groups are found by title rather than by a fixed position, so the order of drawer
        // entries does not matter; if several match, the last one wins.
        int entry = -1;
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            DrawerExpandableListAdapter.DrawerMenuItem item = (DrawerExpandableListAdapter.DrawerMenuItem) drawer.getExpandableListAdapter().getGroup(i);
            if (main.getString(R.string.connect_to_dosell).equals(item.title)) {
                entry = i;
            }
        }
        // performItemClick needs the flat list position, which getFlatListPosition derives from
        // the group's packed position; the last argument passes the group index as the id.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(entry)), entry);
        // host.next waits up to 5 s for the next activity to start.
        Activity connect = host.next(5_000);
        assertTrue(connect instanceof ConnectToDosellActivity);

        connect.findViewById(R.id.buttonConfirmPressingDosell).performClick();
        // The login stored the server's DOSELL_CONNECTION setting, so the reset dispenser accepts
        // the password and reports that it is not configured.
        assertTrue(steps.until(() -> shows(connect, R.string.dosell_not_configured_message)));
    }

    /** Job 33: a dispenser whose password is not the server's setting refuses; its OK leaves the screen. */
    @Test
    public void refusedPasswordIsShown() {
        steps.storeServerSetting();
        // The dispenser's password no longer matches the stored setting, so authorization is
        // refused.
        steps.dosell.setPassword("changed-at-the-dispenser");
        Activity connect = host.open(new Intent(host.app, ConnectToDosellActivity.class));
        connect.findViewById(R.id.buttonConfirmPressingDosell).performClick();
        assertTrue(steps.until(() -> shows(connect, R.string.dosell_auth_error)));

        steps.pressOk();
        // Polled, because the screen finishes only after the dialog's click has been handled.
        assertTrue(steps.until(connect::isFinishing));
    }

    /** Job 34: a new dispenser is configured, and the configuration is read back from it. */
    @Test
    public void configurationWrittenIsReadBack() {
        steps.storeServerSetting();
        Activity connect = steps.connect();
        // steps.connect() already waited for the confirm button, so the message can be checked
        // without polling.
        assertTrue(shows(connect, R.string.dosell_not_configured_message));
        connect.findViewById(R.id.buttonConfirm).performClick();
        Activity config = host.next(5_000);
        assertTrue(config instanceof ConfigDosellActivity);
        ((EditText) config.findViewById(R.id.editTextFirstName)).setText("Anna");
        ((EditText) config.findViewById(R.id.editTextLastName)).setText("Berg");
        // The first save writes the patient's names; the screen then shows the dispensing-times
        // field, and the wait requires the typed first name to still be there.
        config.findViewById(R.id.buttonSave).performClick();
        assertTrue(steps.until(() -> config.findViewById(R.id.editTextDispensingTimes) != null
                && text(config, R.id.editTextFirstName).equals("Anna")));
        ((EditText) config.findViewById(R.id.editTextDispensingTimes)).setText("08:00, 20:30");
        // The second save writes the times, given as comma-separated HH:mm, and opens the menu.
        config.findViewById(R.id.buttonSave).performClick();
        Activity menu = host.next(5_000);
        assertTrue(menu instanceof DosellMenuActivity);

        // Opening configuration from the menu must read the values back from the dispenser, so the
        // times field is polled until it holds what was written.
        menu.findViewById(R.id.buttonConfiguration).performClick();
        Activity edit = host.next(5_000);
        assertTrue(edit instanceof ConfigDosellActivity);
        assertTrue(steps.until(() -> text(edit, R.id.editTextDispensingTimes).equals("08:00, 20:30")));
        assertEquals("Anna", text(edit, R.id.editTextFirstName));
        assertEquals("Berg", text(edit, R.id.editTextLastName));
    }

    /** Job 35: the menu shows the dispenser's state, and its clock warning sets the dispenser's clock. */
    @Test
    public void menuShowsTheDispenserAndSetsItsClock() {
        steps.storeServerSetting();
        steps.configuredDispenser();
        // Medium is expected to show as 67% (see DosellInfoMapperTest).
        steps.dosell.setBatteryLevel(Dosell.BatteryLevel.Medium);
        // Puts the dispenser's clock 10 minutes ahead of the phone, so the menu should warn about
        // the clock.
        steps.dosell.setClockOffsetMillis(10 * 60_000L);
        DosellMenuActivity menu = steps.openMenu().get();

        assertTrue(steps.until(() -> text(menu, R.id.textViewPatientName).equals("Anna Berg")));
        assertEquals("67%", text(menu, R.id.textViewBatteryLevel));
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        String next = text(menu, R.id.textViewNextDispensingTime);
        // The next dispensing time is 08:00 or 20:30, depending on the time of day the test runs,
        // so either is accepted; endsWith compares only the time part.
        assertTrue(next, next.endsWith(time.format(dayTime(0, 8, 0))) || next.endsWith(time.format(dayTime(0, 20, 30))));
        // No sachet has been dispensed yet, so the field shows the placeholder string.
        assertEquals(menu.getString(R.string.dosell_no_value), text(menu, R.id.textViewLastDispensingDate));
        assertTrue(shows(menu, "The dispenser's clock is off."));

        // OK on the clock warning sets the dispenser's clock; after a second the warning must be
        // gone and the clock within 5 s of the phone's.
        steps.pressOk();
        host.run(1_000);
        assertFalse(shows(menu, "The dispenser's clock is off."));
        assertTrue(Math.abs(steps.dosell.readCurrentTime() - System.currentTimeMillis()) < 5_000);
    }

    /** Job 36: a new strip's steps run to their end, and the menu then shows the last sachet's date. */
    @Test
    public void fillMedicationRunsToItsEnd() {
        steps.storeServerSetting();
        steps.configuredDispenser();
        ActivityController<DosellMenuActivity> menuController = steps.openMenu();
        DosellMenuActivity menu = menuController.get();
        assertTrue(steps.until(() -> text(menu, R.id.textViewPatientName).equals("Anna Berg")));
        menu.findViewById(R.id.buttonFillMedication).performClick();
        // Pauses and stops the menu, as it would be when the fill screen covers it;
        // restart().resume() at the end brings it back so it reads the dispenser again.
        menuController.pause().stop();
        Activity fill = host.next(5_000);
        assertTrue(fill instanceof FillMedicationActivity);

        ((Spinner) fill.findViewById(R.id.spinnerSelectOperation)).setSelection(0);
        steps.click(fill, R.id.buttonConfirm);
        steps.click(fill, R.id.buttonNext);
        steps.click(fill, R.id.buttonOpenHatch);
        // Polled, because the hatch opens asynchronously before Done is shown.
        assertTrue(steps.until(() -> fill.findViewById(R.id.buttonDone).isShown()));
        steps.click(fill, R.id.buttonDone);
        steps.click(fill, R.id.buttonConfirm);
        assertTrue(steps.until(() -> shows(fill, "Is the name on the new strip Anna Berg?")));
        steps.click(fill, R.id.buttonConfirm);
        // The last sachet is set to midnight three days from today, in the phone's zone.
        long lastSachet = dayTime(3, 0, 0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(lastSachet);
        ((DatePicker) fill.findViewById(R.id.datePickerLastSatchet)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        steps.click(fill, R.id.buttonConfirm);
        // The expected string comes from the same mapper the screens use, so its format need not
        // be repeated here.
        String date = new DosellInfoMapper().getLastDispensingDate(lastSachet);
        assertTrue(text(fill, R.id.textViewLoadStrip).endsWith("Last sachet: " + date));
        steps.click(fill, R.id.buttonConfirm);
        assertTrue(steps.until(fill::isFinishing));

        menuController.restart().resume();
        // After the restart, the menu must read the new last-sachet date back from the dispenser.
        assertTrue(steps.until(() -> text(menu, R.id.textViewLastDispensingDate).equals(date)));
    }

    /** Job 37: from the menu, the hatch opens, a manual shows, and the premium screen logs out. */
    @Test
    public void hatchManualsAndPremium() {
        // A real login rather than storeServerSetting, because the premium screen shows the
        // logged-in user and logs that user out.
        loginToMainScreen();
        steps.configuredDispenser();
        DosellMenuActivity menu = steps.openMenu().get();

        // Unload strip reveals the hatch button that the next click presses.
        menu.findViewById(R.id.buttonUnloadStrip).performClick();
        steps.click(menu, R.id.buttonOpenHatch);
        assertTrue(steps.until(() -> shows(menu, R.string.dosell_hatch_opened)));
        assertTrue(steps.dosell.isHatchOpen());
        steps.click(menu, R.id.buttonDone);
        assertTrue(menu.findViewById(R.id.buttonManuals).isShown());

        menu.findViewById(R.id.buttonManuals).performClick();
        Activity manuals = host.next(5_000);
        assertTrue(manuals instanceof ManualsActivity);
        ListView list = manuals.findViewById(R.id.listViewManuals);
        // Clicks the item at position 2, with id 2, which should show the unload-strip manual.
        list.performItemClick(null, 2, 2);
        host.run(200);
        assertTrue(shows(manuals, R.string.dosell_manual_unload_strip_text));

        shadowOf(menu).clickMenuItem(R.id.menu_dosell_premium);
        Activity premium = host.next(5_000);
        assertTrue(premium instanceof DosellPremiumActivity);
        assertTrue(shows(premium, "Logged in as anna"));
        premium.findViewById(R.id.buttonLogout).performClick();
        // Allows up to 20 s for the login screen to appear after logout.
        Activity login = host.next(20_000);
        assertTrue(login instanceof LoginActivity);
        // The stored login flag must be cleared, not only the screen changed.
        assertFalse(ObrazoCore.getInstance().getUserSettings().isLoginOn());
    }

    /** Logs in as anna and saves the respondent groups shown, as AppStart does. */
    private Activity loginToMainScreen() {
        Activity screen = host.launch();
        // Lets the start screens settle before the login form is filled in.
        host.run(2_000);
        Activity reached = host.login(screen, "anna", "anna123", "0701234567");
        // Saves up to three screens shown between login and the main screen, stopping early at
        // MainActivity or when no activity starts.
        for (int i = 0; i < 3 && reached != null && !(reached instanceof MainActivity); i++) {
            host.run(1_000);
            reached.findViewById(R.id.buttonSave).performClick();
            reached = host.next(20_000);
        }
        assertTrue(reached instanceof MainActivity);
        return reached;
    }

    /** Epoch millis of today plus days, at the given time in the phone's zone. */
    private static long dayTime(int days, int hour, int minute) {
        // Calendar.getInstance uses the default zone, which is UTC in these tests.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Days are added after the time is set, so the date rolls over month and year ends
        // correctly.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }
}
