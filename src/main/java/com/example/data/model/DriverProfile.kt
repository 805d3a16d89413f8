/*
 * A courier known to this device (table drivers); status is "ONLINE" or "OFFLINE" and vehicleType
 * a VehicleType id.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "drivers")
data class DriverProfile(
    @PrimaryKey val id: Long,
    val name: String,
    val phone: String,
    val vehicleType: String,
    val status: String = "OFFLINE",
    val rating: Float = 0f,
    val earningsToday: Double = 0.0,
    val walletBalance: Double = 0.0,
    val onboarded: Boolean = false,
    val backgroundChecked: Boolean = false,
    val idPhotoBase64: String? = null,
    val idNumber: String? = null,
    val dateOfBirth: String? = null
)
