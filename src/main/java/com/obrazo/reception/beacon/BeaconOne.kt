/*
 * Holds one beacon reading: its id, with signal strength and distance as floats.
 */
package com.obrazo.reception.beacon

data class BeaconOne(
    val id: String,
    val rssi: Float,
    val distance: Float
)
