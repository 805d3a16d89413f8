package com.example.api

/** Une dépense du jour de la caisse. */
data class CourierExpenseItem(
    val id: Long,
    val category: String,
    val amountDa: Double,
    val note: String
)
