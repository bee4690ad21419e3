package com.obrazo.reception.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.format.ISODateTimeFormat;
import org.simpleframework.xml.transform.Transform;

/**
 * Simple XML transform for every Date of the server's XML. It reads and writes the same forms as
 * JsonDateTypeAdapter: ISO 8601 with an offset and without milliseconds first, then the fallback
 * patterns. A value that matches none of them throws.
 */
public class DateFormatTransformer implements Transform<Date> {

    private static final String[] DATE_FORMATS = new String[] {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd"
    };

    @Override
    public Date read(String value) throws Exception {
        try {
            return ISODateTimeFormat.dateTimeNoMillis().parseDateTime(value).toDate();
        } catch (IllegalArgumentException ex) {
            // The date-only pattern is last because parse accepts a matching prefix. A new
            // SimpleDateFormat per attempt, since it is not thread-safe.
            for (String format : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format, Locale.getDefault()).parse(value);
                } catch (ParseException e) {
                    // try the next format
                }
            }
            throw new ParseException("Unparseable date: " + value, 0);
        }
    }

    @Override
    public String write(Date value) throws Exception {
        return ISODateTimeFormat.dateTimeNoMillis().print(value.getTime());
    }
}
