package com.obrazo.reception.beacon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.push.Pushes;
import com.obrazo.reception.ui.activity.LoginActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 32: beacon tracking and its upload, and the manual beacon location, with beacons the beacon library ranges. */
@RunWith(RobolectricTestRunner.class)
// The beacon library's manager is one per process and keeps what an earlier test's screens left
// bound in it: the upload at logout runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BeaconTrackingTest {
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A device with Bluetooth LE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The beacon library reports one ranging cycle to the app's range notifiers. */
    private void range(int rssi, String minor) {
        hear(rssi, minor);
        host.run(300);
    }

    private void hear(int rssi, String minor) {
        Collection<Beacon> beacons = Arrays.asList(new Beacon.Builder().setId1(UUID).setId2("1").setId3(minor)
                .setRssi(rssi).setTxPower(-59).build());
        BeaconManager manager = BeaconManager.getInstanceForApplication(host.app);
        for (RangeNotifier notifier : new ArrayList<>(manager.getRangingNotifiers())) {
            notifier.didRangeBeaconsInRegion(beacons, new Region(UUID, null, null, null));
        }
    }

    /** The menu's beacon scan hears beacon 14 and reports it as the location. */
    private void scanFromMenu(Activity main) {
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_scan_beacon));
        host.run(1_000);
        range(-70, "14");
        host.run(3_000);
    }

    @Test
    public void manualBeaconLocationIsReported() throws Exception {
        Activity main = Pushes.login(host);
        scanFromMenu(main);
        String me = Pushes.call(host, "method=getrespondent");
        assertTrue(me, me.contains(UUID.toUpperCase() + "_1_14"));
    }

    /** The report's answer comes while the user is away from the screen; back there, the dialog is gone. */
    @Test
    public void reportAnsweredWhileAwayClosesTheDialog() {
        Pushes.login(host);
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run(1_000);
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_scan_beacon));
        host.run(1_000);
        Dialog scanning = ShadowDialog.getLatestDialog();
        hear(-70, "14");
        main.pause().stop();
        host.run(3_000);
        main.start().resume();
        host.run(500);
        assertFalse(scanning.isShowing());
    }

    /** The user denies the location prompt, which only paused the screen; the dialog says what it needs. */
    @Test
    public void deniedLocationIsExplained() {
        Pushes.login(host);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        host.run(1_000);
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_scan_beacon));
        host.run(1_000);
        ShadowActivity.PermissionsRequest prompt = shadowOf(main.get()).getLastRequestedPermission();
        main.pause();
        main.get().onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        main.resume();
        host.run(500);
        assertTrue(Host.texts(main.get()).toString(), Host.texts(main.get()).contains(main.get().getString(R.string.location_permission_denied)));
    }

    /** Tracking starts at login, and a manual scan leaves it on; its timeline is uploaded at logout. */
    @Test
    public void beaconsHeardAfterLoginAreUploadedAtLogout() throws Exception {
        long start = System.currentTimeMillis() - 1_000;
        Activity main = Pushes.login(host);
        scanFromMenu(main);
        for (int i = 0; i < 3; i++) {
            range(-60, "12"); // three ranging cycles: one averaging window
        }
        ExpandableListView menu = main.findViewById(R.id.navigationMenuList);
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (((DrawerExpandableListAdapter.DrawerMenuItem) menu.getExpandableListAdapter().getGroup(i)).getDrawerMenuItemType()
                    == DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemLogout) {
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
            }
        }
        host.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.next(10_000) instanceof LoginActivity);
        String uploaded = "";
        for (File f : host.server.uploadDir().listFiles((d, name) -> name.startsWith("beacons-"))) {
            if (f.lastModified() >= start) {
                uploaded += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(uploaded, uploaded.contains("\"beaconId\":\"" + UUID + "_1_12\""));
    }
}
