package com.example.api

// ─── Note moyenne et nombre d'avis d'un restaurant ───────────────────────────
data class RestoRatingInfo(val avg: Double, val count: Int)
