/*
 * One delivery as the app stores it locally (table delivery_requests). backendId links the row to
 * the server's delivery once it is known; driverLat/driverLng hold the last courier position shown.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "delivery_requests")
data class DeliveryRequest(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val senderName: String,
    val recipientName: String,
    val recipientPhone: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val packageWeightBracket: String,
    val parcelType: String,
    val deliveryOption: String,
    val price: Double,
    val paymentMethod: String,
    val status: String = "PENDING",
    val driverId: Long? = null,
    val driverName: String? = null,
    val driverPhone: String? = null,
    val backendId: Long? = null,
    val driverLat: Float = 0f,
    val driverLng: Float = 0f,
    val pickupLat: Double? = null,
    val pickupLng: Double? = null,
    val dropoffLat: Double? = null,
    val dropoffLng: Double? = null,
    val courierLat: Double? = null,
    val courierLng: Double? = null,
    val signatureBase64: String? = null,
    val photoBase64: String? = null,
    val rating: Int = 0,
    val review: String? = null,
    val scheduledPickupTime: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val codAmount: Double? = null
)
