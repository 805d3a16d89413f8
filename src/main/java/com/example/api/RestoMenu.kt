package com.example.api

// ─── Menu résto ──────────────────────────────────────────────────────────────
data class RestoMenu(val bannerUrl: String?, val items: List<FoodMenuItem>, val supplements: List<FoodSupGroup>, val open: Boolean = true, val logoUrl: String? = null, val popular: Set<Int> = emptySet(), val vitrine: VitrineStyle? = null)
