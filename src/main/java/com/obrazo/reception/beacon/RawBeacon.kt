/*
 * Carries one ranged beacon's three identifiers, raw and averaged RSSI, and distance.
 */
package com.obrazo.reception.beacon

data class RawBeacon(
        val id1: String,
        val id2: String,
        val id3: String,
        val rssi: Int,
        val averageRssi: Float,
        val distance: Float)
