/*
 * Checks the markers on an alarm's map. After login and opening an alarm, the map menu item brings
 * up ObrazoMapFragment. A GPS fix is then fed to the shadow LocationManager, and the marker
 * positions are collected through getMapAsync. Fine location permission is granted in setup,
 * before any screen opens.
 */
package com.obrazo.reception.alarms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.ui.fragment.ObrazoMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 17: the alarm's map shows the user, the alarm group's respondents and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void alarmMapShowsUserRespondentAndAlarm() {
        // The map is opened before the fix is simulated, so the fragment is in place when the
        // location arrives.
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");
        shadowOf(alarm).clickMenuItem(R.id.menu_show_map);
        host.run(2_000);
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.3311);
        here.setLongitude(18.0622);
        // Time-stamped with the current clock so the fix carries a present time.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        host.run(500);

        // The fragment is found by a tag equal to its class name; a different tag would give null
        // here.
        ObrazoMapFragment map = (ObrazoMapFragment) ((FragmentActivity) alarm).getSupportFragmentManager()
                .findFragmentByTag(ObrazoMapFragment.class.getName());
        List<String> shown = new ArrayList<>();
        // The callback fills the list only when it runs, and the following run gives it the chance
        // to do so before the assertion.
        map.getMapAsync(googleMap -> {
            for (Marker marker : googleMap.getMarkers()) {
                // Positions use Java's double formatting, so a longitude of 18.0710 prints as
                // 18.071. The assertion also fixes the order in which the map returns its markers.
                shown.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
        });
        host.run(200);
        // Anna here, Bo of the alarm's group g1, and the alarm's own position.
        assertEquals(List.of("59.3311,18.0622", "59.3293,18.0686", "59.3301,18.071"), shown);
    }
}
