/*
 * Turns a JSON string in Joda's full ISO date-time form back into a DateTime for Gson. A
 * non-string element, or text that does not match that form, makes the call throw.
 */
package com.obrazo.reception.beacon

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

/**
 * Joda deserializer for gson
 */
internal object DateTimeDeserializer : JsonDeserializer<DateTime> {
    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): DateTime {
        return ISODateTimeFormat.dateTime().parseDateTime(json.asString)
    }
}
