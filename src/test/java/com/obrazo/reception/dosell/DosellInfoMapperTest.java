/*
 * Checks how DosellInfoMapper converts and formats dispenser values: the phone's zone as a signed
 * count of quarter hours, refusal of zones the dispenser cannot hold, battery levels as
 * percentages, and clock times in the dispenser's own zone. The zone tests change the JVM's
 * default zone through zone(), so every test saves that default first and restores it afterwards.
 * One test also drives the menu screen through DosellSteps, with a Host it creates itself and
 * stops in finally.
 */
package com.obrazo.reception.dosell;

import static com.obrazo.reception.dosell.DosellSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrazo.reception.Host;
import com.obrazo.reception.dosell.exception.IllegalTimeZoneException;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.devices.Dosell;
import com.obrazo.reception.dosell.screens.menu.DosellMenuActivity;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the dispenser's values are shown, and the time-zone rule: the dispenser keeps its zone in
 * whole quarter hours from -12:00 to +14:00, and a phone zone outside that is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DosellInfoMapperTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own mapper.
     */
    private final DosellInfoMapper mapper = new DosellInfoMapper();
    private TimeZone phoneZone;

    @Before
    public void keepZone() {
        // Saved before any test can change the default, so restoreZone puts back the zone the JVM
        // started with.
        phoneZone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        // Without this, the zone a test sets would still be the default in later tests that run in
        // the same JVM.
        TimeZone.setDefault(phoneZone);
    }

    @Test
    public void phoneZoneInQuarterHours() {
        // Worked values: Kathmandu is UTC+5:45, which is 345 minutes, and 345 / 15 = 23; -720 / 15
        // = -48 and 840 / 15 = 56 are the two ends of the accepted range.
        assertEquals(23, zone("Asia/Kathmandu"));
        assertEquals(-48, zone("GMT-12:00"));
        assertEquals(56, zone("GMT+14:00"));
    }

    @Test
    public void zoneTheDispenserCannotKeepIsRefused() {
        // 05:10 is 310 minutes, which is not a multiple of 15; +14:15 would be 57 quarters, above
        // 56; -12:15 would be -49, below -48.
        for (String id : new String[]{"GMT+05:10", "GMT+14:15", "GMT-12:15"}) {
            try {
                zone(id);
                // Reached only if zone() returned instead of throwing; the id tells which zone
                // slipped through.
                fail(id);
            } catch (IllegalTimeZoneException expected) {
                assertTrue(expected.getMessage().contains(id));
            }
        }
    }

    /** The menu shows the refused zone, and its OK disconnects and closes the menu. */
    @Test
    public void menuShowsARefusedZone() throws Exception {
        Host host = new Host();
        try {
            DosellSteps steps = new DosellSteps(host);
            steps.storeServerSetting();
            steps.configuredDispenser();
            // Set after the dispenser is configured but before the menu opens, so the menu meets
            // the refused zone as it starts.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:10"));
            DosellMenuActivity menu = steps.openMenu().get();
            assertTrue(steps.until(() -> shows(menu, "The dispenser can't use the phone's time zone (GMT+05:10).")));

            steps.pressOk();
            // After OK, the menu must be closing and the simulated dispenser's link must be down.
            assertTrue(menu.isFinishing());
            assertFalse(steps.dosell.isConnected());
        } finally {
            host.stop();
        }
    }

    @Test
    public void batteryLevelInPercent() {
        // The four levels map to 100, 67, 33 and 0, and the label adds a percent sign to the
        // number.
        assertEquals(100, mapper.getBatteryLevel(Dosell.BatteryLevel.Full));
        assertEquals(67, mapper.getBatteryLevel(Dosell.BatteryLevel.Medium));
        assertEquals(33, mapper.getBatteryLevel(Dosell.BatteryLevel.Low));
        assertEquals(0, mapper.getBatteryLevel(Dosell.BatteryLevel.Depleted));
        assertEquals("33%", mapper.getBatteryLevelLabel(Dosell.BatteryLevel.Low));
    }

    @Test
    public void dispenserClockInItsOwnZone() {
        // The second argument is the zone in quarter hours: 4 means +60 minutes, so epoch 0 reads
        // 01:00; -14 means -210 minutes, so it reads 20:30 on the day before.
        assertEquals("1970-01-01 01:00:00 +01:00", mapper.getCurrentTimeString(0, (byte) 4));
        assertEquals("1969-12-31 20:30:00 -03:30", mapper.getCurrentTimeString(0, (byte) -14));
        // A time of zero gives an empty string, not the epoch date.
        assertEquals("", mapper.getNextDispensingTime(0L));
        assertEquals("", mapper.getLastDispensingDate(0L));
    }

    private byte zone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // getCurrentTimeZone reads the default zone set on the line above.
        return mapper.getCurrentTimeZone();
    }
}
