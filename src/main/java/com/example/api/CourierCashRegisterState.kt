package com.example.api

/**
 * Caisse du jour du livreur. Les montants sont en dinars (suffixe `Da`).
 */
data class CourierCashRegisterState(
    val dayKey: String,
    val openingFloatDa: Double,
    val deliveriesCount: Int,
    val deliveriesFeeDa: Double,
    val tipsDa: Double,
    val codCollectedDa: Double,
    val commissionsDa: Double,
    val streakBonusDa: Double,
    val expensesTotalDa: Double,
    val remittedDa: Double,
    val cashInHandDa: Double,
    val netProfitDa: Double,
    val closedAt: String?,
    val note: String?,
    val expenses: List<CourierExpenseItem>,
    val walletHistory: List<CourierWalletMove>
)
