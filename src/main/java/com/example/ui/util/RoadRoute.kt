package com.example.ui.util

/** Tracé routier : points (lat, lng), distance en km et durée en minutes. */
data class RoadRoute(
    val points: List<Pair<Double, Double>>,
    val distanceKm: Double,
    val durationMin: Int,
)
