/*
 * Scans for BLE beacons through the AltBeacon library and publishes each ranging result as a list
 * of RawBeacon values on a broadcast channel. start clears any earlier scan, makes a fresh
 * channel, registers a parser and binds this consumer to the library service. Ranging begins only
 * later, in onBeaconServiceConnect, which applies the configured timings. stop closes the channel,
 * detaches the notifier, stops ranging and unbinds. needStopScan and isBeaconScanningNow carry
 * state between these calls, so a service connection that arrives after stop does not start
 * ranging.
 */
package com.obrazo.reception.beacon

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.RemoteException
import android.text.TextUtils
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.response.BeaconsConfig
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import java.util.Locale

class BeaconProvider(val context: Context) : BeaconProviderInterface, BeaconConsumer {

    /**
     * Set by stop and cleared by start. Binding completes asynchronously, so
     * onBeaconServiceConnect checks this flag to avoid ranging after stop.
     */
    private var needStopScan: Boolean = false
    /**
     * Becomes true only after startRangingBeaconsInRegion returns without throwing. stop reads it
     * to decide whether ranging must be stopped.
     */
    private var isBeaconScanningNow: Boolean = false
    private lateinit var beaconUUID: String
    private var beaconRegion: Region? = null
    private val LOG: ObrazoLogger = ObrazoLogger.getLogger(javaClass)
    /**
     * Stays null when BLE is unsupported. start and stop check BLE support before using it.
     */
    private var beaconManager: BeaconManager? = null
    private lateinit var beaconsConfig: BeaconsConfig
    private lateinit var channel: BroadcastChannel<List<RawBeacon>>

    init {
        if (BluetoothHelper.isBleSupported(context)) {
            beaconManager = BeaconManager.getInstanceForApplication(context)
            isBeaconScanningNow = false
            needStopScan = false
        }
    }

    /**
     * Maps each ranged beacon's three identifiers, RSSI, running average RSSI and distance into a
     * RawBeacon. sendBlocking blocks the calling thread until the buffered channel accepts the
     * list.
     */
    private val rangeNotifier = RangeNotifier { beacons, region ->
        channel.sendBlocking(beacons.map {
            RawBeacon(it.id1.toString(), it.id2.toString(), it.id3.toString(),
                    it.rssi, it.runningAverageRssi.toFloat(), it.distance.toFloat())
        })
    }

    /**
     * Each start replaces the channel and stop closes it, which ends flows obtained earlier. Without
     * BLE, start makes no channel and the flow is empty.
     */
    override fun getBeacons(): Flow<List<RawBeacon>> {
        return if (this::channel.isInitialized) channel.asFlow() else emptyFlow()
    }

    override fun start(beaconsConfig: BeaconsConfig) {
        if (BluetoothHelper.isBleSupported(context)) {
            // Closes the previous channel and unbinds, so repeated start calls leave a single scan
            // running.
            stop()
            // Has a buffer of one. The channel is made even when the UUID is empty; then nothing
            // is bound, and the flow stays silent until stop.
            channel = BroadcastChannel(1)
            needStopScan = false
            this.beaconsConfig = beaconsConfig
            LOG.trace("startScan,beaconUUID:" + beaconsConfig.settings.listenUUID + ",scanTime(ms):" + beaconsConfig.settings.scanDurationms + ",scanInterval(ms):" +
                    beaconsConfig.settings.scanIntervalms)

            if (!TextUtils.isEmpty(beaconsConfig.settings.listenUUID)) {
                this.beaconUUID = beaconsConfig.settings.listenUUID!!.lowercase(Locale.getDefault())
                // The lowercased UUID serves as the region's unique id, and all three identifier
                // filters are null.
                beaconRegion = Region(beaconUUID, null, null, null)
                // iBeacon layout
                beaconManager!!.beaconParsers.add(
                        BeaconParser()
                                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25")
                )
                // Returns before the service connects. Ranging starts later, in
                // onBeaconServiceConnect.
                beaconManager!!.bind(this)
            }
        }
    }

    override fun stop() {
        if (BluetoothHelper.isBleSupported(context)) {
            // Nothing was started, so there is no channel, config or region to release.
            if (!this::channel.isInitialized)
                return

            channel.close()
            needStopScan = true
            if (null != beaconManager)
                beaconManager!!.removeRangeNotifier(rangeNotifier)
            LOG.trace("stopScan,beaconUUID:" + beaconsConfig.settings.listenUUID + ",isBeaconScanningNow:" + isBeaconScanningNow)
            if (isBeaconScanningNow) {
                try {
                    if (null != beaconManager) {
                        beaconManager!!.stopRangingBeaconsInRegion(beaconRegion!!)
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    LOG.trace("exception in stop ranging", e)
                }

                isBeaconScanningNow = false
            }

            if (null != beaconManager && beaconManager!!.isBound(this))
                beaconManager!!.unbind(this)
        }
    }

    override fun getApplicationContext(): Context {
        return context.applicationContext
    }

    override fun unbindService(serviceConnection: ServiceConnection) {
        context.unbindService(serviceConnection)
    }

    override fun bindService(
            intent: Intent,
            serviceConnection: ServiceConnection,
            flags: Int
    ): Boolean {
        return context.bindService(intent, serviceConnection, flags)
    }

    override fun onBeaconServiceConnect() {
        if (needStopScan)
            return
        // Removing the notifier first keeps it registered only once across reconnects.
        beaconManager?.removeRangeNotifier(rangeNotifier)
        beaconManager?.addRangeNotifier(rangeNotifier)

        if (!isBeaconScanningNow) {
            // The same millisecond interval and duration apply to both foreground and background
            // scanning.
            beaconManager?.foregroundBetweenScanPeriod = beaconsConfig.settings.scanIntervalms
            beaconManager?.foregroundScanPeriod = beaconsConfig.settings.scanDurationms
            beaconManager?.backgroundBetweenScanPeriod = beaconsConfig.settings.scanIntervalms
            beaconManager?.backgroundScanPeriod = beaconsConfig.settings.scanDurationms

            try {
                if (null != beaconManager) {
                    beaconManager!!.startRangingBeaconsInRegion(beaconRegion!!)
                }
                // Stays false if ranging throws, so stop then skips stopRangingBeaconsInRegion.
                isBeaconScanningNow = true
            } catch (e1: RemoteException) {
                LOG.trace("onBeaconServiceConnect RemoteException", e1)
                e1.printStackTrace()
            }
        }
    }
}
