/*
 * Downloads a beacon configuration from the URL kept in the BEACON_SETTINGS_URL app setting and
 * saves the raw JSON into user settings. Results are posted rather than thrown. On success it
 * posts code 0 with an empty bundle. On failure it posts -1 with a bundle carrying exactly one
 * flag: URL_IS_EMPTY, IO_EXCEPTION or PARSE_EXCEPTION. The work holds CognitoLoginCommand's lock,
 * not its own, so it waits for any login in progress.
 */
package com.obrazo.reception.command

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.model.response.BeaconsConfig
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import commandexecutorservice.Command
import java.io.IOException

class UpdateBeaconSettingsCommand(context: Context, intent: Intent) : Command(context, intent) {

    companion object {
        @JvmField
        val LOCK = Any()

        const val URL_IS_EMPTY = "URL_IS_EMPTY"
        const val IO_EXCEPTION = "IO_EXCEPTION"
        /**
         * The bundle key for this case is the string JSON_EXCEPTION, not the constant's name.
         */
        const val PARSE_EXCEPTION = "JSON_EXCEPTION"
    }

    override fun doWork() {
        synchronized(CognitoLoginCommand.LOCK) {
            val setting = ObrazoCore.getInstance().userSettings.getAppSetting("BEACON_SETTINGS_URL")

            LOG.trace("beacons settings url:" + setting)

            // With no setting or a blank default value, no request is made and only URL_IS_EMPTY
            // is reported.
            if (setting == null || TextUtils.isEmpty(setting.defaultValue)) {
                val bundle = Bundle().apply {
                    putBoolean(URL_IS_EMPTY, true)
                }

                postResult(-1, bundle)
                return
            }

            try {
                val client = OkHttpClient()
                val request = Request.Builder()
                    .url(setting.defaultValue)
                    .build()
                val response = client.newCall(request).execute()
                // A non-2xx status is thrown as an IOException so it is reported through
                // IO_EXCEPTION.
                if (!response.isSuccessful) {
                    throw IOException("Unexpected code " + response)
                }
                val beaconsConfig = response.body().string()
                val gson = Gson()
                // The parse acts as a check only, since the raw string is what gets saved. A JSON
                // syntax error therefore skips the save.
                val config = gson.fromJson(beaconsConfig, BeaconsConfig::class.java)

                ObrazoCore.getInstance().userSettings.saveBeaconsConfig(beaconsConfig)

                LOG.trace("update beacons config successfully:" + config + " by url:" + setting)

                postResult(0, Bundle())
            } catch (ex: IOException) {
                LOG.trace("ioexception in during of downloading beacon settings url, ex:", ex)
                val bundle = Bundle().apply {
                    putBoolean(IO_EXCEPTION, true)
                }
                postResult(-1, bundle)
            } catch (ex: JsonSyntaxException) {
                LOG.trace("jsonSyntaxException in during of parsing beacon settings url, ex:", ex)
                val bundle = Bundle().apply {
                    putBoolean(PARSE_EXCEPTION, true)
                }
                postResult(-1, bundle)
            }
        }
    }
}
