package com.obrazo.reception.api;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obrazo.reception.log.ObrazoLogger;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.format.ISODateTimeFormat;

/**
 * Gson adapter that writes ISO 8601 without milliseconds and reads ISO first, then the fallback
 * patterns.
 */
public class JsonDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    private static final String[] DATE_FORMATS = new String[] {
            // Normal ISO 8601 format!
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            // ... then further fallback formats
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd"
    };
    private ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(ISODateTimeFormat.dateTimeNoMillis().print(date.getTime()));
    }
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Date result;
        try {
            result = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(json.getAsString()).toDate();
        } catch (IllegalArgumentException ex) {
            result = null;
            // SimpleDateFormat.parse accepts a matching prefix, so the date-only pattern must stay
            // last or it would drop the time. Quoted 'Z' is a literal, so the patterns ending in it
            // read the time in UTC and the others in the default zone. A new instance per attempt
            // is needed because SimpleDateFormat is not thread-safe.
            for (String format : DATE_FORMATS) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
                    if (format.endsWith("'Z'")) {
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    result = dateFormat.parse(json.getAsString());
                    break;
                } catch (ParseException e) {
                    // try the next format
                }
            }
            // Returns null instead of throwing when no pattern matches.
            if (result == null) {
                LOG.trace("parse json date is null");
                Log.d(getClass().getName(), "parse json date is null");
            }
        }
        return result;
    }
}
