/*
 * Parses a push's JSON with Gson set up as the push consumer sets it up: upper camel case field
 * names, with JsonDateTypeAdapter for Date fields. The default time zone is moved off UTC during
 * the parse, and the finally block restores it so other tests keep their zone.
 */
package com.obrazo.reception.push;

import static org.junit.Assert.assertEquals;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrazo.reception.api.JsonDateTypeAdapter;
import com.obrazo.reception.model.Push;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push's dates as the push consumer reads them (JsonDateTypeAdapter). */
@RunWith(RobolectricTestRunner.class)
public class PushDateTest {
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(Date.class, new JsonDateTypeAdapter())
            .create();

    @Test
    public void utcTimeWithMillisecondsKeepsTheInstant() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
        try {
            Push push = gson.fromJson("{\"Command\":\"alarm\",\"Timestamp\":\"2026-01-05T08:10:00.250Z\"}", Push.class);
            // With the zone at UTC+1 in January, a parse that dropped the Z would read
            // 08:10:00.250 as local time, which is 07:10:00.250 UTC, and fail here.
            assertEquals(Instant.parse("2026-01-05T08:10:00.250Z"), push.getTimestamp().toInstant());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
