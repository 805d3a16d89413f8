package com.example.api

/**
 * Commission prélevée sur une course.
 */
data class CourierCommission(
    val amount: Double,
    val label: String? = null,
    val net: Double? = null,
    val final: Boolean = false,
    val price: Double? = null
) {
    /**
     * Revenu net : `net` s'il est fourni, sinon le prix (ou `fallbackPrice`)
     * moins la commission.
     */
    fun netOf(fallbackPrice: Double): Double = net ?: ((price ?: fallbackPrice) - amount)
}
