/*
 * Checks that after login and a location grant the foreground service posts its "Logged in as"
 * notification, and that a GPS fix reaches the server. The location sync alarm is found among the
 * scheduled alarms by its receiver class and fired by hand. A location is then fed to the shadow
 * location manager, and the server's getrespondent answer must carry the same coordinates. Login
 * happens inside the test because allowLocation needs the main screen it returns.
 */
package com.obrazo.reception.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.obrazo.reception.Host;
import com.obrazo.reception.receiver.SyncLocationAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 31: the foreground service starts once location is allowed after login, and the position is reported. */
@RunWith(RobolectricTestRunner.class)
public class PositionReportTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void foregroundServiceStartsAndPositionIsReported() throws Exception {
        Activity main = Pushes.login(host);
        Pushes.allowLocation(host, main);
        assertTrue(Pushes.notificationTitles(host.app).toString(),
                Pushes.notificationTitles(host.app).contains("Logged in as anna|Your position is reported while you are logged in."));

        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS before the sync alarm fires, so the simulated fix below comes from an
        // enabled provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm without a PendingIntent gets an empty Intent, whose null component makes
            // the check skip it.
            Intent intent = alarm.operation == null ? new Intent() : shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SyncLocationAlarmReceiver.class.getName())) {
                // Every alarm aimed at the receiver is fired, so duplicates each run.
                alarm.operation.send();
            }
        }
        host.run(500);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(59.3311);
        location.setLongitude(18.0622);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Gives the report three seconds of host time to reach the server before it is queried.
        host.run(3_000);
        String me = Pushes.call(host, "method=getrespondent");
        // Matching the coordinates as plain text accepts any format around them in the server's
        // answer.
        assertTrue(me, me.contains("59.3311") && me.contains("18.0622"));
    }
}
