/*
 * Carries one delivery record with its price, distance, route endpoints, sender, recipient and
 * courier contact details, payment and tracking fields, timestamps and a list of event strings. As
 * a data class it gets value equality, hashCode, toString and copy from these properties, and all
 * of them are read-only.
 */
package com.example.api

/**
 * Only id, status, vehicleType, priceDa, distanceKm, pickupAddress and dropoffAddress must be
 * passed. Every other property has a default: amounts are 0.0, optional details are null, events
 * is an empty list, and source and orderType get fixed strings.
 */
data class AdminDeliveryItem(
    val id: Long,
    val status: String,
    val vehicleType: String,
    val priceDa: Double,
    val distanceKm: Double,
    val itemToCollectDa: Double = 0.0,
    val commissionDa: Double = 0.0,
    val netCourierDa: Double = 0.0,
    val pickupAddress: String,
    val dropoffAddress: String,
    val pickupLat: Double? = null,
    val pickupLng: Double? = null,
    val dropoffLat: Double? = null,
    val dropoffLng: Double? = null,
    val notes: String? = null,
    val senderName: String? = null,
    val senderPhone: String? = null,
    val senderCourierId: Long? = null,
    val recipientPhone: String? = null,
    val courierId: Long? = null,
    val courierName: String? = null,
    val courierPhone: String? = null,
    val courierVehicle: String? = null,
    val courierRating: Double? = null,
    val source: String = "app",
    val orderType: String = "PARCEL",
    val pricingMode: String? = null,
    val paymentStatus: String? = null,
    val trackingToken: String? = null,
    val createdAt: String = "",
    val acceptedAt: String? = null,
    val deliveredAt: String? = null,
    val ageMinutes: Int? = null,
    val durationMinutes: Int? = null,
    val events: List<String> = emptyList()
)
