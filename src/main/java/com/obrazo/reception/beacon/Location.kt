/*
 * Holds a beacon id with its signal strength and estimated distance.
 */
package com.obrazo.reception.beacon

data class Location(var beaconId: String, var rssi: Float, val distance: Float)
