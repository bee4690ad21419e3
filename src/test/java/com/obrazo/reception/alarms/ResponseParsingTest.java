/*
 * Checks how the serializer from ObrazoApiClient.getSerializer reads an Alarm out of XML text.
 * read parses a whole document, and time wraps one date string in a minimal alarm document and
 * returns its serveralarmtime as an Instant. The date test compares each accepted form with an
 * Instant built separately by java.time. The second test checks three cases: unknown elements are
 * skipped, a missing date stays null, and an unreadable date throws.
 */
package com.obrazo.reception.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.model.response.Alarm;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's XML serializer on the server's forms: element names and dates (DateFormatTransformer). */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    @Test
    public void datesInTheServersForms() throws Exception {
        assertEquals(Instant.parse("2026-01-05T08:10:00Z"), time("2026-01-05T08:10:00Z"));
        // 09:10 at +01:00 is 08:10 UTC, so both forms must give the same Instant; the offset is
        // applied, not dropped.
        assertEquals(Instant.parse("2026-01-05T08:10:00Z"), time("2026-01-05T09:10:00+01:00"));
        // forms without a zone are read as the device's local time
        assertEquals(LocalDateTime.parse("2026-01-05T08:10:00").atZone(ZoneId.systemDefault()).toInstant(),
                time("2026-01-05T08:10:00"));
        // A bare date with no time is read as local midnight of that day.
        assertEquals(LocalDateTime.parse("2026-01-05T00:00:00").atZone(ZoneId.systemDefault()).toInstant(),
                time("2026-01-05"));
    }

    @Test
    public void missingAndUnreadableParts() throws Exception {
        // No serveralarmtime element is given, and the unknown element does not stop the read.
        Alarm alarm = read("<result><alarmid>7</alarmid><unknown>x</unknown><user><userid>u</userid></user></result>");
        assertEquals("7", alarm.getAlarmId());
        assertNull(alarm.getServerAlarmTime());
        try {
            time("yesterday");
            fail("an unreadable date must fail the response");
        } catch (Exception expected) {
            // the command reports it as a parse error
        }
    }

    private static Instant time(String value) throws Exception {
        return read("<result><alarmid>1</alarmid><serveralarmtime>" + value
                + "</serveralarmtime><user><userid>u</userid></user></result>").getServerAlarmTime().toInstant();
    }

    private static Alarm read(String xml) throws Exception {
        return ObrazoApiClient.getSerializer().read(Alarm.class, xml);
    }
}
