/*
 * A timestamped location report with a new-observation flag and optional samples.
 */
package com.obrazo.reception.beacon

import org.joda.time.DateTime

data class ReportBeacon(val timestamp: DateTime, val location: Location, val onlyNewObservation: Boolean, val samples: List<Sample>? = null)
