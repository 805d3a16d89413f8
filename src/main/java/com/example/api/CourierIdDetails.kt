/*
 * A courier's identity record for the admin check; the photo is null when none was sent.
 */
package com.example.api

data class CourierIdDetails(
    val id: Long,
    val fullName: String,
    val phone: String,
    val role: String,
    val vehicleType: String,
    val idNumber: String,
    val dateOfBirth: String,
    val idPhotoBase64: String?,
)
