/*
 * Immutable record pairing a person's current vehicle with a pending one.
 */
package com.example.api

data class PendingVehicleItem(
    val id: Long,
    val fullName: String,
    val phone: String,
    val role: String,
    val currentVehicle: String,
    val pendingVehicle: String,
)
