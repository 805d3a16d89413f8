package com.example.api

/**
 * Aggregate of the pending items and counters shown to the admin, collected
 * into a single structure.
 */
data class AdminPendingSummary(
    val vehicles: List<PendingVehicleItem>,
    val courierRequests: List<PendingCourierRequestItem>,
    val closedOrdersCount: Int,
    val blockedJobsCount: Int,
    val hubAlertsCount: Int,
)
