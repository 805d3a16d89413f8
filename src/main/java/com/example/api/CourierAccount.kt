/*
 * Holds a courier's balances; deductionOrder, debtLimit and payHint may be null.
 */
package com.example.api

data class CourierAccount(
    val commissionDue: Double,
    val creditBalance: Double,
    val deductionOrder: String?,
    val debtLimit: Double?,
    val toPay: Double,
    val payHint: String?,
)
