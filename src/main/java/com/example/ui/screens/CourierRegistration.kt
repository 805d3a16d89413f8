package com.example.ui.screens

/** Données de la demande d'adhésion. La photo est encodée en base64. */
data class CourierRegistration(
    val phone: String,
    val fullName: String,
    val vehicleType: String,
    val idNumber: String? = null,
    val dateOfBirth: String? = null,
    val idPhotoBase64: String? = null,
    val referralCode: String? = null,
)
