package com.example.api

// ─── Résultat d'une tentative de « Reprendre la dernière commande » ──────────
data class ReorderResult(val lines: List<FoodCartLine>, val unavailable: List<String>, val pricesChanged: Boolean)
