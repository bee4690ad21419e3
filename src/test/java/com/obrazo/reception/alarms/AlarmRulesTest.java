package com.obrazo.reception.alarms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.response.Alarms;
import com.obrazo.reception.storage.Repository;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the alarm list rests on: an alarm's category from the server's respondent info, and
 * the list's order for each sort type. Alarm lists are read from the server's XML form by the
 * app's serializer and stored as GetAlarmsCommand stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AlarmRulesTest {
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
    public void categoryPrecedence() throws Exception {
        store(alarm("a1", "Ina", "false", null, "<respondentinfo><id>r1</id><own>true</own><called>false</called></respondentinfo>")
                + alarm("a2", "Ola", "true", null, "<respondentinfo><id>r1</id><own>true</own><called>true</called></respondentinfo>")
                + alarm("a3", "Per", "true", null, "<respondentinfo><id>r2</id><own>false</own><called>true</called></respondentinfo>")
                + alarm("a4", "Siv", "true", null, "<respondentinfo><id>r2</id><own>false</own><called>false</called></respondentinfo>")
                + alarm("a5", "Tor", "true", null, "<respondentinfo><own>false</own><called>false</called></respondentinfo>"));

        assertEquals(AlarmCategory.AlarmDeactivated, category("a1")); // inactive wins over own
        assertEquals(AlarmCategory.AlarmMyResponsibility, category("a2")); // own wins over called
        assertEquals(AlarmCategory.AlarmAssigned, category("a3")); // called wins over another's
        assertEquals(AlarmCategory.AlarmResponded, category("a4"));
        assertEquals(AlarmCategory.AlarmNotResponded, category("a5"));
    }

    @Test
    public void sortTypes() throws Exception {
        Activity main = AlarmScreens.loginToList(host);
        // all not responded, so one group; Cai has no priority (counts as 1), Eve no time
        store(alarm("s1", "Ada", "true", "<priority>2</priority><serveralarmtime>2026-01-05T08:00:00Z</serveralarmtime>", "")
                + alarm("s2", "Ben", "true", "<priority>2</priority><serveralarmtime>2026-01-05T07:00:00Z</serveralarmtime>", "")
                + alarm("s3", "Cai", "true", "<serveralarmtime>2026-01-05T09:00:00Z</serveralarmtime>", "")
                + alarm("s4", "Dan", "true", "<priority>1</priority><serveralarmtime>2026-01-05T06:00:00Z</serveralarmtime>", "")
                + alarm("s5", "Eve", "true", "<priority>3</priority>", ""));

        // equal priorities fall back to the oldest first, whatever the direction
        assertEquals(Arrays.asList("Eve", "Ben", "Ada", "Dan", "Cai"), sort(main, 0, false));
        // an alarm without a time counts as the earliest
        assertEquals(Arrays.asList("Eve", "Dan", "Ben", "Ada", "Cai"), sort(main, 1, true));
        assertEquals(Arrays.asList("Cai", "Ada", "Ben", "Dan", "Eve"), sort(main, 1, false));
        assertEquals(Arrays.asList("Eve", "Dan", "Cai", "Ben", "Ada"), sort(main, 2, false));
    }

    /** Picks a sort option and direction in the list's sort dialog; returns the names shown. */
    private List<String> sort(Activity main, int option, boolean ascending) {
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_sort));
        host.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.listView)).setItemChecked(option, true);
        ((CheckBox) dialog.findViewById(R.id.checkBoxAsc)).setChecked(ascending);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1_000);
        return AlarmScreens.names(main, 0);
    }

    private static String alarm(String id, String name, String active, String extra, String info) {
        return "<alarm><alarmid>" + id + "</alarmid><active>" + active + "</active>" + (extra == null ? "" : extra)
                + info + "<user><userid>u-" + id + "</userid><name>" + name + "</name></user></alarm>";
    }

    private static void store(String alarms) throws Exception {
        Alarms response = ObrazoApiClient.getSerializer().read(Alarms.class,
                "<result><alarms>" + alarms + "</alarms><lastpush>2026-01-05T08:00:00Z</lastpush></result>");
        ObrazoCore.getInstance().getRepository().saveAlarms(response.getAlarms());
    }

    private static AlarmCategory category(String serverId) {
        Repository repository = ObrazoCore.getInstance().getRepository();
        return AlarmCategory.fromInteger(repository.getAlarmByServerId(serverId).getCategory());
    }
}
