/*
 * Enum of status filters, each carrying its French display label.
 */
package com.example.ui.screens

/**
 * Filtre de statut des demandes entrantes.
 */
internal enum class CourierStatusFilter(val label: String) {
    PENDING("En attente"),
    APPROVED("Approuvés"),
    REJECTED("Refusés"),
    ALL("Tous"),
}
