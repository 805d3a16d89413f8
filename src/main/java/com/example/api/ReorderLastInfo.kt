package com.example.api

// ─── Infos sur la dernière commande (restaurant, résumé, total) ──────────────
data class ReorderLastInfo(val orderId: Long, val restoId: String, val restoName: String, val summary: String, val total: Double)
