package com.example.api

/** Jobs and earnings of the courier over one period (today, week or month). */
data class CourierPeriodTotals(val count: Int, val earned: Double, val commission: Double? = null, val net: Double? = null)

/** One finished job of the courier's history: route, price, commission and net. */
data class CourierHistoryJob(
    val id: Long,
    val status: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val price: Double,
    val commission: Double? = null,
    val net: Double? = null,
    val codAmount: Double? = null,
    val longDistance: Boolean = false,
    val at: String = "",
)
