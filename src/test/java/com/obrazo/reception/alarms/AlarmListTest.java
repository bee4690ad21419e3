/*
 * Tests the main screen's alarm list: which rows a refresh leaves, that refreshed alarms are read
 * on the RxJava io scheduler, that a recycled row is fully rebound, and that the sort dialog
 * reorders rows. A second respondent's actions are made by calling the server's API directly with
 * that respondent's token. A refresh is then started by invoking the swipe layout's listener
 * through reflection. Names are read only from the RecyclerView's attached children, so only rows
 * that have been laid out count.
 */
package com.obrazo.reception.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.ui.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the alarm list's rows, its pull-to-refresh and its sort dialog. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    /**
     * Created anew before every test and stopped after it, so server state changed by one test
     * does not reach the next.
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
    public void refreshShowsWhatAnotherRespondentDid() throws Exception {
        Activity main = AlarmScreens.loginToList(host);
        assertEquals(Arrays.asList("Elsa Lund", "Karl Ek"), AlarmScreens.names(main, 0));

        String bo = AlarmScreens.boToken(host);
        // Once another respondent accepts alarm 1002 on the server, the next refresh must drop it
        // from the logged-in user's first tab, leaving one row.
        AlarmScreens.api(host, "method=acceptalarm&alarmid=1002&authtoken=" + bo);
        pullToRefresh(main);
        host.run(3_000);

        assertEquals(Arrays.asList("Elsa Lund"), AlarmScreens.names(main, 0));
    }

    @Test
    public void refreshedAlarmsAreReadOffTheMainThread() throws Exception {
        AlarmScreens.loginToList(host);
        TestScheduler io = new TestScheduler();
        // With a TestScheduler as the io scheduler, io work runs only when triggerActions is
        // called. The test can therefore see the list both before and after the read.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // A main screen opened now reads its alarms on this io scheduler.
            Activity main = host.open(new Intent(host.app, MainActivity.class));
            // The first load also runs on io, so it must be released before any rows appear.
            io.triggerActions();
            host.run(1_000);
            assertEquals(Arrays.asList("Elsa Lund", "Karl Ek"), AlarmScreens.names(main, 0));
            AlarmScreens.api(host, "method=acceptalarm&alarmid=1002&authtoken=" + AlarmScreens.boToken(host));
            pullToRefresh(main);
            host.run(3_000);
            // The alarms have come, and the list waits for the io scheduler to read them.
            assertEquals(Arrays.asList("Elsa Lund", "Karl Ek"), AlarmScreens.names(main, 0));
            // Releasing the queued read is what finally removes the accepted alarm from the rows.
            io.triggerActions();
            host.run(500);
            assertEquals(Arrays.asList("Elsa Lund"), AlarmScreens.names(main, 0));
        } finally {
            // Passing null restores RxJava's default io scheduler. This is done in finally so a
            // failed assertion cannot leave the test scheduler in place for later tests.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    private static void pullToRefresh(Activity main) throws Exception {
        // The cast assumes the first list's parent is the swipe layout, and fails otherwise.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) AlarmScreens.lists(main).get(0).getParent();
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called without a gesture. getDeclaredField
        // throws if the field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void rowOfAnAlarmWithoutTimeShowsNoTime() {
        Activity main = AlarmScreens.loginToList(host);
        RecyclerView list = AlarmScreens.lists(main).get(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding an alarm-name view are counted as rows; any other children are
            // skipped.
            if (list.getChildAt(i).findViewById(R.id.textViewAlarmName) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        // Karl's alarm, now without its time, is bound to the recycled row that showed Elsa's.
        ObrazoCore.getInstance().getRepository().getAlarmByServerId("1002").setServerAlarmTime(null);
        // The second row's adapter position is bound into the first row's view holder, as
        // recycling would do. The holder that showed a timed alarm must then clear its time text
        // instead of keeping the old value.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(rows.get(0)), list.getChildAdapterPosition(rows.get(1)));

        assertEquals("Karl Ek", ((TextView) rows.get(0).findViewById(R.id.textViewAlarmName)).getText().toString());
        assertEquals("", ((TextView) rows.get(0).findViewById(R.id.textViewAlarmTime)).getText().toString());
    }

    @Test
    public void sortDialogReordersWithinTheGroups() {
        // Bo: 1001 (Elsa, priority 1, 08:10) and 1002 (Karl, priority 2, 08:20) are not
        // responded, 1003 (Elsa, priority 3) is his own. The server's default sort is time, ascending.
        Activity main = AlarmScreens.loginToList(host, "bo", "bo123", "4711");
        assertEquals(Arrays.asList("Elsa Lund", "Karl Ek", "Elsa Lund"), AlarmScreens.names(main, 0));

        // A RoboMenuItem passed to onMenuItemSelected opens the sort dialog as the options menu
        // would.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_sort));
        host.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.listView);
        // Checking option 0 and unchecking the ascending box gives priority, descending.
        options.setItemChecked(0, true); // by priority
        ((CheckBox) dialog.findViewById(R.id.checkBoxAsc)).setChecked(false);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1_500);

        // Highest priority first, yet his own alarm (priority 3) stays in its section below.
        assertEquals(Arrays.asList("Karl Ek", "Elsa Lund", "Elsa Lund"), AlarmScreens.names(main, 0));
        // The section header for the user's own alarms must still be shown after sorting.
        assertTrue(Host.texts(main).contains("My alarms"));
    }
}
