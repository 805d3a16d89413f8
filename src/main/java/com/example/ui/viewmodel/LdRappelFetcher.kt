package com.example.ui.viewmodel

import com.example.api.LdRappel
import com.example.api.LongDistanceApi

/**
 * Fetches the long-distance reminder for the given role, price and
 * language, returned as a `Result`.
 */
internal suspend fun ldRappelFetcher(role: String, price: Double, lang: String): Result<LdRappel> =
    LongDistanceApi.rappel(role, price, lang)
