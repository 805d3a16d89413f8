/*
 * Holds one waiting parcel order for admin dispatch, with nullable suggested-courier, vehicle and
 * distance fields alongside its price and wait time.
 */
package com.example.api

data class AdminDispatchPending(
    val id: Long,
    val parcelType: String,
    val senderName: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val priceDa: Double,
    val waitMin: Int,
    val suggestedCourierId: Long?,
    val suggestedCourierName: String?,
    val suggestedVehicle: String?,
    val suggestedKm: Double?
)
