/*
 * Carries one restaurant food order for admin screens; delivery and courier fields default to null
 * and the summary and creation time default to empty, so callers may omit them.
 */
package com.example.api

data class AdminFoodOrderItem(
    val id: Long,
    val restoId: String,
    val restoName: String,
    val status: String,
    val customerName: String,
    val customerPhone: String,
    val deliveryAddress: String,
    val foodTotalDa: Double,
    val deliveryFeeDa: Double,
    val totalDa: Double,
    val deliveryId: Long? = null,
    val courierName: String? = null,
    val courierPhone: String? = null,
    val itemsSummary: String = "",
    val createdAt: String = ""
)
