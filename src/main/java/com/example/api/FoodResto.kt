package com.example.api

/** A restaurant of the food list. */
data class FoodResto(
    val restoId: String,
    val name: String,
    val open: Boolean = true,
    val logoUrl: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
)
