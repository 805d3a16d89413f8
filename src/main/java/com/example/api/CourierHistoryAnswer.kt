package com.example.api

/** Historique des courses du livreur avec les totaux du jour, de la semaine et du mois. */
data class CourierHistoryAnswer(
    val jobs: List<CourierHistoryJob>,
    val today: CourierPeriodTotals? = null,
    val week: CourierPeriodTotals? = null,
    val month: CourierPeriodTotals? = null
)
