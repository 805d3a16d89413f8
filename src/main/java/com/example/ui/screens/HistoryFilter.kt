/*
 * History status filters, each pairing a status key with its label's lookup key.
 */
package com.example.ui.screens

/**
 * Filtre de l'historique par statut ; [labelKey] est la clé du libellé affiché.
 */
enum class HistoryFilter(val key: String, val labelKey: String) {
    ALL("all", "history_filter_all"),
    DELIVERED("delivered", "history_filter_delivered"),
    CANCELLED("cancelled", "history_filter_cancelled")
}
