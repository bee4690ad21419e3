package com.obrazo.reception.beacon

/**
 * Takes the collected beacon timeline, e.g. to store and upload it.
 */
interface BeaconConsumerInterface {
    suspend fun consumeBeacons(beacons: List<ReportBeacon>)
}
