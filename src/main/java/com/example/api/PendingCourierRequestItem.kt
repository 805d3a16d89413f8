/*
 * Immutable record of a pending courier request, where pendingVehicle may be null.
 */
package com.example.api

data class PendingCourierRequestItem(
    val id: Long,
    val fullName: String,
    val phone: String,
    val pendingVehicle: String?,
)
