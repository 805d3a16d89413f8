package com.example.api

/**
 * An online courier. Includes a `busy` flag for couriers that are already
 * occupied.
 */
data class AdminOnlineCourier(
    val courierId: Long,
    val name: String,
    val phone: String,
    val vehicleType: String,
    val busy: Boolean,
)
