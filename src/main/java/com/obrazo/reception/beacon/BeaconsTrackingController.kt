/*
 * Turns a stream of raw beacon scans into a timeline of location reports and passes batches of
 * them to a consumer, either on a repeating timer or on demand. startScan stores the config, picks
 * a filter mode, starts the timer and collects the provider's flow on the dispatcher, where each
 * batch goes through processBeacons. processBeacons gathers matching beacons into history, closes
 * a round every configured number of batches (or every batch in a filter mode), picks the closest
 * beacon and lets handleNewObservation decide whether to record a location into reportBeacons.
 * prepareToStop, called by stopScan and by each new startScan, cancels collection and resets all
 * state on the dispatcher.
 */
package com.obrazo.reception.beacon

import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.response.BeaconsConfig
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

internal class BeaconsTrackingController
constructor(
    private val beaconProvider: BeaconProviderInterface,
    private val beaconConsumer: BeaconConsumerInterface,
    private val dispatcher: CoroutineDispatcher,
    private val LOG: ObrazoLogger?,
    private val isExtendedLogsEnabled: Boolean
) {

    // Wraps the Executor with asCoroutineDispatcher, so the executor's threads run batch
    // processing, the timer and the flushes.
    constructor(
        beaconProvider: BeaconProviderInterface,
        beaconConsumer: BeaconConsumerInterface,
        executor: Executor,
        LOG: ObrazoLogger,
        isExtendedLogsEnabled: Boolean
    ) : this(beaconProvider, beaconConsumer, executor.asCoroutineDispatcher(), LOG, isExtendedLogsEnabled)

    // Maps a beacon key to the RSSI readings gathered in the current round; it is emptied each
    // time a round is evaluated.
    private val history = HashMap<String, BeaconMetaInfo>()
    // Entries of history that passed the hit-rate check; rebuilt each round and read only by
    // getClosestBeacon.
    private val filteredHistory = HashMap<String, BeaconMetaInfo>()
    // Debug-only samples for the current round. Any ReportBeacon saved in the round holds this
    // same list, and it is then set to null so the next round starts a new one.
    private var samples: MutableList<Sample>? = null
    private val reportBeacons: CopyOnWriteArrayList<ReportBeacon> = CopyOnWriteArrayList<ReportBeacon>()

    private var beaconsConfig: BeaconsConfig? = null
    // None averages raw RSSI over numberOfRSSIAverageMeasurements batches; the other modes take
    // the provider's averageRssi and evaluate every batch.
    private var filterMode: FilterMode = FilterMode.None

    private var skyresponseTimer: SkyresponseTimer? = null
    private var processBeaconsJob: Job? = null

    // Beacon keys allowed as the next location after currentLocation, taken from that beacon's
    // allowedTransitions in the config.
    private val currentWhiteList = mutableListOf<String>()
    private var currentLocation: BeaconMetaInfo? = null // last saved location

    private var lastObservation: BeaconMetaInfo? = null
    // When this reaches whiteListResetTries, the current location and the whitelist are cleared.
    private var newObservationNullCounter = 0 //count observations when new is null


    // Batches seen in the current round; set back to 0 when the round is evaluated.
    private var currentRangeIndex: Int = 0
    // Beacon ids 1, 2 and 3 joined by underscores, so "A", "1", "2" gives "A_1_2"; this key is
    // matched against beaconID and allowedTransitions in the config.
    private fun getId(beacon: RawBeacon) = "%s_%s_%s".format(beacon.id1, beacon.id2, beacon.id3)


    private fun processBeacons(beacons: List<RawBeacon>) {
        if (isExtendedLogsEnabled) {
            LOG?.trace("processBeacons beacons.size(): ${beacons.size}, beacons:${beacons}, thread:${Thread.currentThread()} currentRangeIndex:${currentRangeIndex}")} else
        {
            LOG?.trace("processBeacons beacons.size(): ${beacons.size}, thread:${Thread.currentThread()} currentRangeIndex:${currentRangeIndex}")
        }

        val sampleTime = System.currentTimeMillis()

        // Incremented before the round check, so with numberOfRSSIAverageMeasurements = 3 batches
        // 1 and 2 return early and batch 3 evaluates the round.
        currentRangeIndex++

        var sample: Sample? = null
        // Relies on startScan having set beaconsConfig; prepareToStop cancels the collecting job
        // before it clears the config on the dispatcher.
        if (beaconsConfig!!.settings.debug) {
            sample = Sample(DateTime(sampleTime))
        }


        if (beacons.isNotEmpty()) {

            for (b in beacons) {
                // Only beacons whose id1 matches listenUUID, ignoring case, are used; the others
                // do not reach history or the sample.
                if (beaconsConfig!!.settings.listenUUID.equals(b.id1, true)) {
                    val id: String = getId(b)

                    //adding to history only beacons without whitelist or those, which are in whitelist or the current location
                    if (currentWhiteList.isNotEmpty() && !beaconsConfig!!.settings.allowAllTransitions) {
                        if (currentWhiteList.contains(id) || (currentLocation != null && currentLocation!!.id == id)) {
                            putBeaconToHistory(id, b)
                        }
                    } else {
                        //put all beacons if no whitelist
                        putBeaconToHistory(id, b)
                    }

                    sample?.observations?.add(
                        BeaconOne(
                            id,
                            if (filterMode == FilterMode.None) b.rssi.toFloat() else b.averageRssi,
                            b.distance
                        )
                    )
                }
            }
        }

        if (sample != null) {
            if (samples == null) {
                samples = mutableListOf()
            }
            samples!!.add(sample)
        }

        // In a filter mode every batch closes a round; in None mode the round waits until the
        // configured batch count is reached.
        if (filterMode != FilterMode.None) {

        } else {
            if (currentRangeIndex != beaconsConfig!!.settings.numberOfRSSIAverageMeasurements) {
                return
            }
        }
        currentRangeIndex = 0

        filteredHistory.clear()

        // keep only beacons seen often enough (unfiltered mode)
        history.forEach {
            // In None mode a beacon needs at least beaconHitRate readings this round, so with a
            // hit rate of 2 a beacon heard in only one of three batches is dropped.
            if (filterMode != FilterMode.None || it.value.rssiHistory.size >= beaconsConfig!!.settings.beaconHitRate)
                filteredHistory[it.key] = it.value
        }
        history.clear()


        val closestBeacon = getClosestBeacon(filteredHistory)

        // handleNewObservation returns true only when it saved a location; otherwise, in debug
        // mode, an entry flagged onlyNewObservation is saved for this round's closest beacon,
        // which may be null or the current location.
        if (!handleNewObservation(closestBeacon, sampleTime)) {
            //save empty location if we  have no new location to avoid gaps in timeline in debug mode
            if (beaconsConfig!!.settings.debug)
                saveLocation(closestBeacon, sampleTime, true)
        }

        // Only the reference is dropped, so reports saved this round keep their samples.
        samples = null
    }


    // In None mode the reading is appended and the average recomputed; in other modes the
    // provider's average overwrites the stored one. Distance is always taken from the latest
    // reading.
    private fun putBeaconToHistory(id: String, beacon: RawBeacon) {
        if (!history.containsKey(id)) {
            history[id] = BeaconMetaInfo(id)
        }

        val metaInfo = history[id]!!
        when (filterMode) {
            FilterMode.None -> metaInfo.add(beacon.rssi)
            else -> metaInfo.averageRssi = beacon.averageRssi
        }

        metaInfo.distance = beacon.distance
    }

    /**
     * process observation. check white list
     * @param newObservation
     */
    private fun handleNewObservation(newObservation: BeaconMetaInfo?, time: Long): Boolean {
        LOG?.trace("handleClosestBeacon:${newObservation?.id} lastObservation:${lastObservation?.id} currentLocation:${currentLocation?.id} thread:${Thread.currentThread()} nullCounter:${newObservationNullCounter}")

        // The same beacon as the current location resets the null counter and saves nothing. A
        // different beacon becomes the location, is saved, and replaces the whitelist with its
        // configured transitions; with no matching config entry the whitelist stays empty, so the
        // next rounds accept all beacons. A null result only counts toward the reset below.
        if (newObservation != null) {
            if (currentLocation != null && newObservation?.id == currentLocation?.id) {
                newObservationNullCounter = 0
                return false
            }


            currentLocation = newObservation
            //adding new beacon as new location.
            saveLocation(newObservation, time, false)

            //new beacon. update white list

            currentWhiteList.clear()

            val allowedTrans =
                beaconsConfig!!.beacons.find { it.beaconID == currentLocation?.id }?.allowedTransitions

            if (allowedTrans != null)
                currentWhiteList.addAll(allowedTrans)

            lastObservation = newObservation
            newObservationNullCounter = 0
            return true


        } else {
            //newObservation is null
            lastObservation = null
            newObservationNullCounter++
        }

        // With whiteListResetTries = 3, three rounds in a row with no closest beacon clear the
        // location and save an empty location entry.
        if (newObservationNullCounter == beaconsConfig!!.settings.whiteListResetTries) {
            currentLocation = null
            newObservationNullCounter = 0

            currentWhiteList.clear()
            saveLocation(currentLocation, time)
            return true
        }

        return false

    }

    // A null beacon is stored as an empty id with RSSI and distance 0.
    private fun saveLocation(
        closestBeaconInfo: BeaconMetaInfo?,
        time: Long,
        onlyNewObservation: Boolean = false
    ) {
        LOG?.trace("saveLocation id:${closestBeaconInfo?.id} rssi:${closestBeaconInfo?.averageRssi}, time:${time}")

        // The check needs a non-empty queue, so after a flush an empty location can be stored
        // again.
        if (closestBeaconInfo == null && reportBeacons.size != 0 && !beaconsConfig!!.settings.debug && reportBeacons.last().location.beaconId.isEmpty()) {
            return //because we don't log last no beacon in non debug mode
        }


        reportBeacons.add(
            ReportBeacon(
                DateTime(time),
                Location(
                    closestBeaconInfo?.id ?: "",
                    closestBeaconInfo?.averageRssi ?: 0F,
                    closestBeaconInfo?.distance ?: 0F
                ),
                onlyNewObservation = onlyNewObservation,
                samples
            )
        )
    }

    @Throws(InterruptedException::class)
    fun forceConsume() {
        LOG?.trace("forceConsume start reportBeacons size:${reportBeacons.size} thread:${Thread.currentThread()}")

        // Blocks the calling thread until the consumer has finished on the dispatcher.
        runBlocking {
            withContext(dispatcher) {
                LOG?.trace("forceConsume reportBeacons size:${reportBeacons.size} thread:${Thread.currentThread()}")
                // Only what was consumed is removed: batches processed while the consumer suspends
                // stay for the next flush.
                val consumed = ArrayList(reportBeacons)
                beaconConsumer.consumeBeacons(consumed)
                reportBeacons.removeAll(consumed)
            }
        }
    }


    @Synchronized
    fun startScan(beaconsConfig: BeaconsConfig?) {
        // A null config or an average count of 0 stops scanning instead of starting it.
        if (beaconsConfig == null || beaconsConfig?.settings!!.numberOfRSSIAverageMeasurements == 0) {
            stopScan()
            return
        }

        // An equal config leaves the running scan and its state untouched.
        if (this.beaconsConfig != null && this.beaconsConfig!!.equals(beaconsConfig)) {
            //same beacons config. do nothing
            return
        }

        LOG?.trace("startScan, beaconsConfig:${beaconsConfig} thread:${Thread.currentThread()}")

        // Resets everything, including pending reports, before the new config is applied.
        prepareToStop()
        this.beaconsConfig = beaconsConfig
        updateFilterMode(beaconsConfig)

        LOG?.trace("start consuming beacons timer delay:${TimeUnit.MINUTES.toMillis(beaconsConfig.settings.transmitInterval)}")
        // With transmitInterval = 5 the first flush comes after 300000 ms and then repeats every
        // 300000 ms.
        skyresponseTimer = SkyresponseTimer.start(
            delayMs = TimeUnit.MINUTES.toMillis(beaconsConfig.settings.transmitInterval),
            repeatMs = TimeUnit.MINUTES.toMillis(beaconsConfig.settings.transmitInterval),
            coroutineDispatcher = dispatcher
        ) {
            LOG?.trace("ticker event, reportBeacons size:${reportBeacons.size} thread:${Thread.currentThread()}")

            // The same snapshot flush as forceConsume: only the entries handed to the consumer are
            // removed.
            val consumed = ArrayList(reportBeacons)
            beaconConsumer.consumeBeacons(consumed)
            reportBeacons.removeAll(consumed)
        }

        // The provider is started before its flow is collected.
        beaconProvider.start(beaconsConfig)

        // flowOn makes processBeacons run on the dispatcher; the job runs in GlobalScope until
        // prepareToStop cancels it.
        processBeaconsJob = beaconProvider.beacons
            .onEach { processBeacons(it) }
            .flowOn(dispatcher)
            .launchIn(GlobalScope)

    }

    @Synchronized
    fun stopScan() {
        LOG?.trace("stopScan")
        // Exceptions from the reset are logged and swallowed, so stopScan does not throw them.
        try {
            prepareToStop()
        } catch (e: Exception) {
            LOG?.trace("exception in stopScan", e)
        }
    }

    // Collection, the timer and the provider are stopped first, so no batch or flush starts while
    // state is reset. Pending reports are dropped without being consumed, so a caller who wants
    // them must call forceConsume first.
    private fun prepareToStop() {
        LOG?.trace("prepareToStop")
        processBeaconsJob?.cancel(CancellationException("prepareToStop"))
        skyresponseTimer?.cancel()

        beaconProvider.stop()

        runBlocking {
            withContext(dispatcher) {
                // Cleared so that a later startScan with an equal config starts afresh; on the
                // dispatcher, so a batch still being processed keeps its config.
                beaconsConfig = null

                history.clear()
                filteredHistory.clear()

                samples?.clear()

                reportBeacons.clear()
                currentWhiteList.clear()

                currentLocation = null
                lastObservation = null

                currentRangeIndex = 0
                newObservationNullCounter = 0

            }
        }
    }

    // Returns null for an empty map. LibraryDistance keeps the smallest distance; the other modes
    // keep the highest averageRssi, so -60 wins over -72. On a tie the entry met first in HashMap
    // iteration order is kept.
    private fun getClosestBeacon(data: Map<String, BeaconMetaInfo>): BeaconMetaInfo? {
        var closestBeacon: BeaconMetaInfo? = null
        data.forEach {
            val currentBeacon = it.value
            if (closestBeacon == null) {
                closestBeacon = currentBeacon
            } else {
                when (filterMode) {
                    FilterMode.LibraryDistance -> {
                        if (currentBeacon.distance < closestBeacon!!.distance)
                            closestBeacon = currentBeacon
                    }
                    else -> {
                        if (currentBeacon.averageRssi > closestBeacon!!.averageRssi)
                            closestBeacon = currentBeacon
                    }
                }
            }
        }

        LOG?.trace("closestBeacon:${closestBeacon?.id}")
        return closestBeacon
    }

    private fun updateFilterMode(beaconsConfig: BeaconsConfig) {
        // Matching ignores case; a null, empty, "none" or unknown value gives None.
        filterMode = when {
            beaconsConfig.settings.filterMode?.isEmpty() == true || beaconsConfig.settings.filterMode.equals(
                "none",
                true
            ) -> FilterMode.None
            beaconsConfig.settings.filterMode.equals("library", true) -> FilterMode.Library
            beaconsConfig.settings.filterMode.equals("libraryDistance", true) -> FilterMode.LibraryDistance
            else -> FilterMode.None
        }
    }


    private class BeaconMetaInfo(var id: String) {

        var averageRssi: Float = 0f
        var distance: Float = 0f
        var rssiHistory: MutableList<Int> = mutableListOf()

        /**
         * add Rssi to history and update Average Rssi
         */
        fun add(rssi: Int) {
            rssiHistory.add(rssi)
            updateAverageRssi()
        }


        /**
         * recompute Average Rssi from history
         */
        fun updateAverageRssi() {
            // The mean of the readings, so [-70, -80] gives -75.0; it is only called from add, so
            // the list holds at least one reading.
            averageRssi = (rssiHistory.map { it.toDouble() }.sum() / rssiHistory.size.toDouble()).toFloat()
        }

    }


}
