/*
 * Walks the drawer's screens from a logged-in main screen. These are the respondents by group, a
 * respondent's screen, the call list with its web entries, object actions, the user status,
 * settings and about. main logs in with every group ticked and waits for MainActivity. drawer and
 * tapDrawer click a top-level drawer entry by title, and drain empties the started-activity queue
 * so the next intent read is the click's. Two tests swap RxJava's io scheduler for a TestScheduler
 * to show the lists reload only when io work runs, and restore the handler in finally.
 */
package com.obrazo.reception.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.ui.activity.BrowserActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.activity.RespondentActivity;
import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;
import com.obrazo.reception.ui.fragment.AlarmsListFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The drawer's screens (jobs 17-22), reached from the main screen as a person does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        // Both location permissions are granted before any screen starts, so the app finds them
        // already allowed.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in as anna, ticks every group on the group screen, saves and returns the main screen. */
    static Activity main(Host host) {
        return main(host, null);
    }

    /** As main(host), with a step run on the group screen before its Save. */
    static Activity main(Host host, Runnable beforeSave) {
        // Polls host.next in 500 ms slices for up to 15 s of wall time and passes over any other
        // screen until a MainActivity appears. It then runs the host 2 s more so the main screen
        // can load.
        Activity groups = host.login(host.launch(), "anna", "anna123", "0701234567");
        host.run(1_500);
        ListView list = groups.findViewById(R.id.groupsListView);
        // Every group is ticked, so the drawer and the respondent list cover all of anna's groups.
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, true);
        }
        if (beforeSave != null) {
            beforeSave.run();
        }
        groups.findViewById(R.id.buttonSave).performClick();
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            Activity next = host.next(500);
            if (next instanceof MainActivity) {
                host.run(2_000);
                return next;
            }
        }
        throw new AssertionError("no main screen after saving the groups");
    }

    /** Clicks the drawer entry with the given title, as a tap on it does. */
    static void drawer(Host host, Activity main, String title) {
        tapDrawer(main, title);
        host.run(2_000);
    }

    /** The tap of drawer(host, main, title), before the host runs what it starts. */
    static void tapDrawer(Activity main, String title) {
        // Matches only top-level group titles. The click's flat position comes from the packed
        // group position, with no row view passed. It fails when no group has the title.
        ExpandableListView list = main.findViewById(R.id.navigationMenuList);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            DrawerExpandableListAdapter.DrawerMenuItem item =
                    (DrawerExpandableListAdapter.DrawerMenuItem) list.getExpandableListAdapter().getGroup(i);
            if (title.equals(item.getTitle())) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)),
                        list.getExpandableListAdapter().getGroupId(i));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Forgets the activities started so far, so the next one seen is the one a click starts. */
    static void drain(Host host) {
        // The empty body is enough: each call removes one intent from the shadow's queue until it
        // returns null.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
        }
    }

    /**
     * Substring match on each visible text. Unlike texts.contains, which needs an exact element, a
     * longer text that includes the string counts.
     */
    static boolean has(Activity activity, String text) {
        for (String shown : Host.texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expands every group of the other respondents list, then builds each child row through the
     * adapter and reads its name. On the first row containing the name, it clears started screens,
     * clicks that child and waits up to 5 s for the screen it opens.
     */
    private Activity respondentScreen(Activity main, String name) {
        drawer(host, main, main.getString(R.string.drawer_other_respondents));
        ExpandableListView groups = main.findViewById(R.id.groupsListView);
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            groups.expandGroup(g);
        }
        host.run(2_000);
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < groups.getExpandableListAdapter().getChildrenCount(g); c++) {
                // getChildView with no convert view builds a fresh row, so its name is read
                // without the list laying the row out.
                View row = groups.getExpandableListAdapter().getChildView(g, c, false, null, groups);
                if (((TextView) row.findViewById(R.id.textViewName)).getText().toString().contains(name)) {
                    drain(host);
                    int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    groups.performItemClick(row, flat, groups.getExpandableListAdapter().getChildId(g, c));
                    Activity screen = host.next(5_000);
                    host.run(2_000);
                    return screen;
                }
            }
        }
        throw new AssertionError("no respondent " + name + " in " + Host.texts(main));
    }

    @Test
    public void otherRespondentsAreListedByGroup() {
        Activity main = main(host);
        drawer(host, main, main.getString(R.string.drawer_other_respondents));
        ExpandableListView groups = main.findViewById(R.id.groupsListView);
        // Expands only the first two groups, which must hold Ward A and Night team with Carl Lind
        // and Bo Ek.
        groups.expandGroup(0);
        groups.expandGroup(1);
        host.run(2_000);
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("Ward A") && texts.contains("Night team"));
        assertTrue(texts.toString(), texts.contains("Carl Lind") && texts.contains("Bo Ek"));
        // The signed-in respondent appears through the respondent_me format with her full name.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.respondent_me, "Anna Berg")));
    }

    @Test
    public void respondentsAreReloadedOffTheMainThread() {
        Activity main = main(host);
        TestScheduler io = new TestScheduler();
        // From here on, io-scheduled work waits in the TestScheduler until triggerActions runs it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            drawer(host, main, main.getString(R.string.drawer_other_respondents));
            // Runs the work queued by opening the entry, so the list exists before the observer is
            // attached.
            io.triggerActions();
            host.run(500);
            ExpandableListView groups = main.findViewById(R.id.groupsListView);
            int[] reloads = {0};
            groups.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    reloads[0]++;
                }
            });
            groups.expandGroup(0);
            host.run(2_000);
            // The group's respondents have come, and the list waits for the io scheduler to read them.
            assertEquals(0, reloads[0]);
            // Running the queued io work is what delivers the group's respondents to the list.
            io.triggerActions();
            host.run(500);
            assertTrue(reloads[0] > 0);
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void respondentScreenShowsTheRespondent() {
        Activity screen = respondentScreen(main(host), "Bo Ek");
        assertTrue(String.valueOf(screen), screen instanceof RespondentActivity);
        List<String> texts = Host.texts(screen);
        assertTrue(texts.toString(), has(screen, "Bo Ek") && has(screen, "Ward A"));
    }

    @Test
    public void callListResponseCenterAndMyDetailsEntries() {
        Activity main = main(host);
        drawer(host, main, main.getString(R.string.drawer_call_list));
        assertTrue(Host.texts(main).toString(), has(main, "Dr. Holm") && has(main, "+15550401") && has(main, "Reception"));

        drain(host);
        // The Schedule entry opens the server's schedule page with an ACTION_VIEW intent rather
        // than an app screen.
        drawer(host, main, "Schedule");
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(host.server.url() + "/schedule", web.getDataString());

        drain(host);
        drawer(host, main, main.getString(R.string.my_details));
        // My details starts BrowserActivity. The extras are matched as text because only the admin
        // URL inside them is checked.
        Intent details = shadowOf(host.app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(String.valueOf(details.getExtras()), String.valueOf(details.getExtras()).contains(host.server.url() + "/admin"));
    }

    @Test
    public void resourcesAreReloadedOffTheMainThread() {
        Activity main = main(host);
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            // tapDrawer and main-looper idles replace drawer's 2 s run, so the tap's initial io
            // work runs before the observer is attached.
            tapDrawer(main, main.getString(R.string.drawer_call_list));
            shadowOf(Looper.getMainLooper()).idle();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            int[] reloads = {0};
            ((RecyclerView) main.findViewById(R.id.itemsRecyclerView)).getAdapter().registerAdapterDataObserver(
                    new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            reloads[0]++;
                        }
                    });
            host.run(2_000);
            // The resources have come, and the list waits for the io scheduler to read them.
            assertEquals(0, reloads[0]);
            io.triggerActions();
            host.run(500);
            assertTrue(reloads[0] > 0);
            assertTrue(Host.texts(main).toString(), has(main, "Dr. Holm"));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void objectActionOpensInTheBrowser() {
        Activity main = main(host);
        drain(host);
        ExpandableListView list = main.findViewById(R.id.navigationMenuList);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Finds the Ward A group in the drawer and clicks its first child action.
            if ("Ward A".equals(((DrawerExpandableListAdapter.DrawerMenuItem) list.getExpandableListAdapter().getGroup(i)).getTitle())) {
                list.expandGroup(i);
                assertEquals(2, list.getExpandableListAdapter().getChildrenCount(i)); // one action has no translation key
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, 0));
                list.performItemClick(null, flat, list.getExpandableListAdapter().getChildId(i, 0));
            }
        }
        // The queue was cleared after login, so the first started intent is the one the action
        // opened.
        Intent browser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(String.valueOf(browser.getExtras()), String.valueOf(browser.getExtras()).contains(host.server.url() + "/objects/1/open"));
    }

    @Test
    public void userStatusFromTheDrawerReachesTheServer() {
        Activity main = main(host);
        Spinner status = main.findViewById(R.id.spinnerUserStatus);
        host.run(500);
        // The second status item is expected to be "Busy", which the respondent list must show
        // once it is reloaded from the server.
        status.setSelection(1);
        host.run(3_000);
        drawer(host, main, main.getString(R.string.drawer_other_respondents));
        ExpandableListView groups = main.findViewById(R.id.groupsListView);
        groups.expandGroup(0);
        host.run(2_000);
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("Busy"));
        assertEquals("Busy", String.valueOf(status.getSelectedItem()));
    }

    @Test
    public void settingsSwitchChoosesTheSingleListAndAboutShowsTheVersion() {
        Activity main = main(host);
        drawer(host, main, main.getString(R.string.drawer_settings));
        CompoundButton single = main.findViewById(R.id.switchSingleList);
        // Flips the switch from whatever it was, so the test covers both starting states. The
        // alarms view must then hold AlarmsListFragment exactly when the switch is on.
        single.setChecked(!single.isChecked());
        drawer(host, main, main.getString(R.string.drawer_alarms));
        boolean singleList = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(AlarmsListFragment.class.getName()) != null;
        assertEquals(single.isChecked(), singleList);

        drawer(host, main, main.getString(R.string.title_about));
        // About must show the build's VERSION_NAME.
        assertTrue(Host.texts(main).toString(), has(main, com.obrazo.reception.BuildConfig.VERSION_NAME));
    }
}
