/*
 * Times of a courier's long-distance offer, in epoch ms: the default departure (the next full
 * hour, at least an hour from now), the arrival estimated from the road distance, and the check
 * of a chosen pair, which gives the translation key of the fault or null.
 */
package com.example.data.model

object LdTimes {
    private const val HOUR = 3_600_000L

    /** Average road speed of the estimate, km/h, and the margin added for loading and breaks. */
    private const val KMH = 70.0
    private const val MARGIN = HOUR

    fun defaultDeparture(nowMs: Long): Long = (nowMs / HOUR + 2) * HOUR

    /** Without a known distance, the estimate is a half day. */
    fun estimateArrival(departureMs: Long, roadKm: Double?): Long =
        departureMs + MARGIN + if (roadKm == null) 12 * HOUR else (roadKm / KMH * HOUR).toLong()

    fun validate(departureMs: Long, arrivalMs: Long, nowMs: Long): String? = when {
        departureMs < nowMs -> "c_ldr_err_departure_past"
        arrivalMs <= departureMs -> "c_ldr_err_arrival_before"
        else -> null
    }
}
