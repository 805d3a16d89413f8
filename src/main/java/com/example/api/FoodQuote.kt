package com.example.api

/** Delivery fee and distance from a restaurant to the customer's point. */
data class FoodQuote(val deliveryFee: Double, val distanceKm: Double)
