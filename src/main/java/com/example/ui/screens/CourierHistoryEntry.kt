package com.example.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Ligne de l'historique des missions d'un coursier : trajet, prix, commission et montant net.
 */
data class CourierHistoryEntry(
    val id: Long,
    val timeMs: Long,
    val status: String,
    val route: String,
    val price: Double,
    val commission: Double? = null,
    val commissionLabel: String? = null,
    val net: Double? = null,
    val codAmount: Double? = null,
    val longDistance: Boolean = false,
    val ldOutcome: Pair<String, Color>? = null,
    val dashWithoutCommission: Boolean = false,
)
