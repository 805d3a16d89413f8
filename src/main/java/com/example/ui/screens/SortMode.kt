/*
 * Sort choices, each paired with the French label shown for it.
 */
package com.example.ui.screens

internal enum class SortMode(val label: String) { RECENT("Récents"), NAME("Nom A-Z"), BALANCE("Solde ↓") }
