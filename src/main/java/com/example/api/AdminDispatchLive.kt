package com.example.api

/**
 * Aggregated dispatch view for admin matching (pending orders + online couriers).
 */
data class AdminDispatchLive(
    val pending: List<AdminDispatchPending>,
    val onlineCouriers: List<AdminOnlineCourier>
)
