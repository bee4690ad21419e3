/*
 * Holds beacon scanning settings: hit rate, scan timings, transmit interval, UUID to listen for,
 * whitelist reset tries, RSSI averaging count and a nullable filter mode; debug defaults to false
 * and allowAllTransitions to true.
 */
package com.obrazo.reception.model.response

data class BeaconSettings(val whiteListResetTries: Int,
                          val debug: Boolean = false,
                          val beaconHitRate: Int,
                          val scanIntervalms: Long,
                          val scanDurationms: Long,
                          val transmitInterval: Long,
                          val listenUUID: String,
                          val allowAllTransitions: Boolean = true,
                          val numberOfRSSIAverageMeasurements: Int,
                          val filterMode: String?)
