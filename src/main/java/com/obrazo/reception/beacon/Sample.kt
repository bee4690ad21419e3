/*
 * Groups the observations recorded at one timestamp; the list is empty by default.
 */
package com.obrazo.reception.beacon

import org.joda.time.DateTime

data class Sample(val timestamp: DateTime, val observations: MutableList<BeaconOne> = ArrayList())
