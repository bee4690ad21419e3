/*
 * Writes each non-empty batch of report beacons as a JSON file in the app's private beacons
 * folder, then asks the core service helper to start an upload whenever that folder holds any
 * file. consumeBeacons copies the input, moves to the IO dispatcher, serializes with the Gson
 * built by gsonDateTime and logs either the whole batch or only its size, depending on the
 * extended-logs setting. Joda DateTime fields go through this package's serializer and
 * deserializer, so the same Gson can read the files back. JSON and IO errors are logged and
 * swallowed rather than thrown.
 */
package com.obrazo.reception.beacon

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.obrazo.reception.command.UploadBeaconsCommand
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import java.io.File
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

class BeaconConsumer(private val context: Context) : BeaconConsumerInterface {

    /**
     * Write list of beacons to file
     * @param beacons List<ReportBeacon>
     */
    override suspend fun consumeBeacons(beacons: List<ReportBeacon>) {
        // The snapshot is taken before the dispatcher switch, so later changes to the caller's
        // list do not alter what is written or logged.
        val beaconsCopy = ArrayList(beacons)
        withContext(Dispatchers.IO) {
            val log = ObrazoLogger.getLogger("BeaconConsumer")
            var fw: FileWriter? = null
            try {
                val folder = File(context.filesDir.toString() + "/beacons")
                if (!folder.exists()) {
                    folder.mkdir()
                }
                // An empty batch writes no file, but the folder check below still runs, so files
                // left by earlier calls still trigger an upload.
                if (beaconsCopy.size > 0) {
                    val beaconsFile = File(folder, "beacons_" + System.currentTimeMillis() + ".json")
                    val gson = gsonDateTime()
                    fw = FileWriter(beaconsFile)

                    gson.toJson(beaconsCopy, fw)
                    // Flushed before the upload below can read the file.
                    fw.flush()
                    if (ObrazoCore.getInstance().userSettings.isExtendedLogsEnabled) {
                        log.trace("save beacons to file ${beaconsFile.name} beacons:$beaconsCopy")
                    } else {
                        log.trace("save beacons to file ${beaconsFile.name} beacons size:${beaconsCopy.size}")
                    }
                }
                //if has files - run upload
                if (folder.listFiles()?.isNotEmpty() == true) {
                    // The request is launched on the main dispatcher and not awaited, so
                    // consumeBeacons returns without waiting for it.
                    GlobalScope.launch(Dispatchers.Main) {
                        ObrazoCore.getInstance().serviceHelper.getRequest(UploadBeaconsCommand::class.java.name)
                    }
                }
            } catch (e: JsonSyntaxException) {
                log.trace("exception in during of consumeBeacons, size:${beaconsCopy.size}", e)
            } catch (e: IOException) {
                log.trace("exception in during of consumeBeacons, size:${beaconsCopy.size}", e)
            } finally {
                // Closes the writer also when writing failed.
                fw?.close()
            }
        }
    }

    /**
     * Gson build with custom serialize and deserialize - joda
     * @return Gson
     */
    fun gsonDateTime(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(DateTime::class.java, DateTimeSerializer)
            .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer)
            .create()
    }
}
