/*
 * Writes a DateTime as a JSON string in Joda's full ISO form, from the year down to milliseconds
 * with the zone offset, which DateTimeDeserializer parses back.
 */
package com.obrazo.reception.beacon

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

/**
 * Joda serializer for gson
 */
internal object DateTimeSerializer : JsonSerializer<DateTime?> {
    override fun serialize(
        time: DateTime?,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonPrimitive(ISODateTimeFormat.dateTime().print(time))
    }
}
