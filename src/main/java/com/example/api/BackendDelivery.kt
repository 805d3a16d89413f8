/*
 * Immutable value record for one delivery: its parties, addresses, parcel type, price, status, and
 * optional coordinates for pickup, dropoff and courier.
 */
package com.example.api

/**
 * Callers may omit trackLink and extras, which default to null and a fresh DeliveryExtras;
 * equality and copy() cover every field.
 */
data class BackendDelivery(
    val id: Long,
    val senderName: String,
    val recipientName: String,
    val recipientPhone: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val parcelType: String,
    val price: Double,
    val status: String,
    val assignedCourier: String?,
    val pickupLat: Double?,
    val pickupLng: Double?,
    val dropoffLat: Double?,
    val dropoffLng: Double?,
    val courierLat: Double?,
    val courierLng: Double?,
    val createdAtMillis: Long,
    val trackLink: TrackLinkField? = null,
    val extras: DeliveryExtras = DeliveryExtras()
)
