package com.example.api

/** An address saved for a phone; the coordinates come as a pair or not at all. */
data class SavedAddressItem(
    val id: Long,
    val label: String,
    val address: String,
    val lat: Double?,
    val lng: Double?,
    val isDefault: Boolean,
)
