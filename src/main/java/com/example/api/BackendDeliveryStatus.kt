/*
 * Holds a delivery's state as the backend reports it. Only status is required; every other field
 * defaults to null, false, zero or an empty DeliveryExtras, so a partial payload still builds an
 * object.
 */
package com.example.api

/**
 * courierLat and courierLng are separate nullables, so code must check both before using a
 * position.
 */
data class BackendDeliveryStatus(
    val status: String,
    val assignedCourier: String? = null,
    val courierLat: Double? = null,
    val courierLng: Double? = null,
    val courierRating: Double? = null,
    val price: Double? = null,
    val etaMinutes: Int? = null,
    // Epoch-ms of pickup; 0 = not picked up.
    val pickedUpAtMs: Long = 0,
    val deliveryMinutes: Int? = null,
    val timing: String? = null,
    val courierIsYou: Boolean? = null,
    val recipientName: String? = null,
    val recipientPhone: String? = null,
    val deleted: Boolean = false,
    val commission: CourierCommission? = null,
    val trackLink: TrackLinkField? = null,
    val extras: DeliveryExtras = DeliveryExtras(),
)
