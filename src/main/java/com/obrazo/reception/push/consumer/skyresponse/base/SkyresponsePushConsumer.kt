/*
 * Parses the JSON carried in a push message's "message" data field into a Push and hands it to a
 * command-specific consumer chosen from a map keyed by lower-cased command names. The Context,
 * ServiceHelper and Handler given to the constructor are used only to build those consumers, and
 * next goes unchanged to AbstractPushConsumer. doConsume returns true whenever parsing gives a
 * Push, whether or not any consumer matches its command, and false otherwise.
 */
package com.obrazo.reception.push.consumer.skyresponse.base

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.obrazo.reception.api.JsonDateTypeAdapter
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.AbstractPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.AccountRevokedPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.AlarmPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.DisplaySleepPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.DisplayWakePushConsumer
import com.obrazo.reception.push.consumer.skyresponse.ErrorReportPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.LogInOODPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.MessagePushConsumer
import com.obrazo.reception.push.consumer.skyresponse.PingPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.ReminderPushConsumer
import com.obrazo.reception.push.consumer.skyresponse.RemoveAlarmPushConsumer
import commandexecutorservice.ServiceHelper
import java.util.Date
import java.util.Locale

/**
 * LOG is both kept for this class's own tracing and passed to every command consumer.
 */
class SkyresponsePushConsumer(
    next: AbstractPushConsumer?,
    context: Context,
    serviceHelper: ServiceHelper,
    handler: Handler,
    val LOG: ObrazoLogger) : AbstractPushConsumer(next) {
    /**
     * The result depends only on parsing: a Push whose command is null or unknown still returns
     * true, and nothing is dispatched for it.
     */
    override fun doConsume(remoteMessage: RemoteMessage): Boolean {
        val data = remoteMessage.data
        // A missing "message" key gives null here, which convertPushFromData turns into a null
        // Push and so a false result.
        val push = convertPushFromData(data["message"])
        if (null != push) {
            LOG.trace("doConsume push:$push")
            // Both the command and the map keys are lower-cased with the root locale, so
            // "Ping" and "PING" both match "ping". A null command looks up a null key and finds
            // nothing.
            consumers[push.command?.toLowerCase(Locale.ROOT)]?.consume(push)
            return true
        }
        return false
    }

    /**
     * A fresh Gson is built on each call with UPPER_CAMEL_CASE naming, so a Java field such as
     * pushId is read from a JSON key "PushId", and Date fields go through JsonDateTypeAdapter.
     * Null or empty input returns null without parsing.
     */
    private fun convertPushFromData(message: String?): Push? {
        if (!TextUtils.isEmpty(message)) {
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            val gson: Gson = builder.registerTypeAdapter(Date::class.java, JsonDateTypeAdapter()).create()
            try {
                return gson.fromJson(message, Push::class.java)
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is only traced and falls through to return null, so doConsume
                // reports the message as not consumed.
                LOG.trace("JsonSyntaxException", e)
            }
        }
        return null
    }

    // Push commands are matched case-insensitively against these lower-cased keys
    private val consumers: Map<String, SkyresponsePushConsumerInterface> = mapOf(
            "ACCOUNTREVOKED".toLowerCase(Locale.ROOT) to AccountRevokedPushConsumer(context, serviceHelper, handler, LOG),
            "alarm".toLowerCase(Locale.ROOT) to AlarmPushConsumer(serviceHelper, handler, LOG),
            "DISPLAY_SLEEP".toLowerCase(Locale.ROOT) to DisplaySleepPushConsumer(context, handler, serviceHelper, LOG),
            "DISPLAY_WAKE".toLowerCase(Locale.ROOT) to DisplayWakePushConsumer(context, handler, serviceHelper, LOG),
            "errorreport".toLowerCase(Locale.ROOT) to ErrorReportPushConsumer(context, serviceHelper, LOG),
            "LOGGEDINONOTHERDEVICE".toLowerCase(Locale.ROOT) to LogInOODPushConsumer(context, serviceHelper, handler, LOG),
            "message".toLowerCase(Locale.ROOT) to MessagePushConsumer(context, serviceHelper, handler, LOG),
            "PING".toLowerCase(Locale.ROOT) to PingPushConsumer(serviceHelper, LOG),
            "reminder".toLowerCase(Locale.ROOT) to ReminderPushConsumer(serviceHelper, LOG),
            "removealarm".toLowerCase(Locale.ROOT) to RemoveAlarmPushConsumer(serviceHelper, handler, LOG)
    )
}
