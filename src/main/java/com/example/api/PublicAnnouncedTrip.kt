package com.example.api

/** A trip between two wilayas that a courier announced publicly, with the places left. */
data class PublicAnnouncedTrip(
    val id: Long,
    val fromWilaya: Int,
    val fromName: String,
    val toWilaya: Int,
    val toName: String,
    val departureAt: String,
    val capacity: Int,
    val used: Int,
    val remaining: Int,
    val vehicleType: String,
    val courierName: String,
    val note: String?,
)
