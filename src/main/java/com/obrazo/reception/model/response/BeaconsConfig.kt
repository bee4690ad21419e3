/*
 * Combines beacon settings with a replaceable list of per-beacon transition maps.
 */
package com.obrazo.reception.model.response

import java.util.ArrayList

data class BeaconsConfig(val settings: BeaconSettings, var beacons: ArrayList<BeaconMap>)
