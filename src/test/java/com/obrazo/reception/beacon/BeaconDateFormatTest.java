/*
 * Round-trips Joda DateTime values through a Gson instance that writes with DateTimeSerializer and
 * reads with DateTimeDeserializer. The tests check the exact text written, that reading it back
 * gives the same instant, and that a date without milliseconds is refused.
 */
package com.obrazo.reception.beacon;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** The beacon report's dates: written with milliseconds and offset, read back to the same instant. */
public class BeaconDateFormatTest {
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, DateTimeSerializer.INSTANCE)
            .registerTypeAdapter(DateTime.class, DateTimeDeserializer.INSTANCE)
            .create();

    @Test
    public void dateRoundTripKeepsTheInstant() {
        DateTime time = new DateTime(2026, 3, 4, 5, 6, 7, 890, DateTimeZone.forOffsetHours(2));
        String json = gson.toJson(time, DateTime.class);
        assertEquals("\"2026-03-04T05:06:07.890+02:00\"", json);
        // The values are compared by milliseconds, so the read value passes if it is the same
        // instant in whatever zone it carries.
        assertEquals(time.getMillis(), gson.fromJson(json, DateTime.class).getMillis());
    }

    @Test(expected = IllegalArgumentException.class)
    public void dateWithoutMillisecondsIsRefused() {
        try {
            gson.fromJson("\"2026-03-04T05:06:07+02:00\"", DateTime.class);
        } catch (JsonParseException e) {
            // Gson wraps what the deserializer throws in a JsonParseException; rethrowing the
            // cause lets JUnit see the expected IllegalArgumentException.
            throw (RuntimeException) e.getCause();
        }
    }
}
