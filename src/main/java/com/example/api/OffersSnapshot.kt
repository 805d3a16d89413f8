/*
 * Immutable snapshot of one price, its optional reference and bounds, and the sender offers.
 */
package com.example.api

/**
 * negotiable is recomputed on every read and is true only for the exact, case-sensitive
 * pricingMode "OFFERS".
 */
data class OffersSnapshot(
    val status: String,
    val pricingMode: String,
    val price: Double,
    val referencePrice: Double? = null,
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val priceStep: Int = 50,
    val raiseAfterMin: Int = 10,
    val createdAtMs: Long = 0L,
    val offers: List<SenderOffer> = emptyList(),
) { val negotiable: Boolean get() = pricingMode == "OFFERS" }
