/*
 * The single row (id 1) of this device's privacy choices, language and registered courier id
 * (table user_privacy_settings).
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_privacy_settings")
data class UserPrivacySettings(
    @PrimaryKey val id: Int = 1,
    val allowLocationPermission: Boolean = true,
    val allowCameraPermission: Boolean = true,
    val allowNotificationPermission: Boolean = true,
    val allowRideTelemetryTracking: Boolean = true,
    val showPhoneNumberToCourier: Boolean = true,
    val showRealNameToCourier: Boolean = true,
    val profileVisibilityMode: String = "PUBLIC",
    val language: String = "fr",
    val registeredCourierId: Long? = null
)
