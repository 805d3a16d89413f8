/*
 * Holds one announced trip between two wilayas, with its departure time, capacity and amount used.
 */
package com.example.api

data class AdminAnnouncedTrip(
    val id: Long,
    val fromWilaya: Int,
    val fromName: String,
    val toWilaya: Int,
    val toName: String,
    val departureAt: String,
    val capacity: Int,
    val used: Int,
    val vehicleType: String?,
    val status: String,
    val note: String?
)
