/*
 * Pairs a beacon ID with the transitions allowed for that beacon.
 */
package com.obrazo.reception.model.response

import java.util.ArrayList

data class BeaconMap(val beaconID: String, val allowedTransitions: ArrayList<String>)
