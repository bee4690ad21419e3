package com.obrazo.reception.beacon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.push.Pushes;
import com.obrazo.reception.ui.activity.LoginActivity;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 32: beacon tracking started at login, its timeline uploaded to the server at logout. */
@RunWith(RobolectricTestRunner.class)
public class BeaconUploadTest {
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

    @Test
    public void beaconsHeardAfterLoginAreUploadedAtLogout() throws Exception {
        long start = System.currentTimeMillis() - 1_000;
        Activity main = Pushes.login(host);
        // The beacon library reports three ranging cycles (one averaging window) to the app's notifiers.
        Collection<Beacon> beacons = Arrays.asList(new Beacon.Builder().setId1(UUID).setId2("1").setId3("12")
                .setRssi(-60).setTxPower(-59).build());
        for (int i = 0; i < 3; i++) {
            for (RangeNotifier notifier : new ArrayList<>(BeaconManager.getInstanceForApplication(host.app).getRangingNotifiers())) {
                notifier.didRangeBeaconsInRegion(beacons, new Region(UUID, null, null, null));
            }
            host.run(300);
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
