package com.obrazo.reception.beacon

/**
 * How BeaconsTrackingController ranks beacons: None averages the raw RSSI itself, Library takes
 * the library's running-average RSSI, LibraryDistance the library's distance.
 */
enum class FilterMode {
    None, Library, LibraryDistance
}
