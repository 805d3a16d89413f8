/*
 * Carries one food order as immutable values: amounts, status, delivery tracking and item lines;
 * restaurant name and creation time default to null.
 */
package com.example.api

data class FoodOrderInfo(
    val id: Long,
    val restoId: String,
    val status: String,
    val subtotal: Double,
    val deliveryFee: Double,
    val total: Double,
    val rejectReason: String?,
    val deliveryStatus: String?,
    val courierName: String?,
    val items: List<Pair<String, Int>>,
    val restoName: String? = null,
    val createdAt: String? = null
)
