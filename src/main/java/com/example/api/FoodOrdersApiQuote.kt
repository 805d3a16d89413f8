/*
 * Fetches a delivery quote on the IO dispatcher and maps the reply to a Result, parsing a success
 * body with parseQuote.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * GET /api/food/quote — delivery quote for a resto and a location. An HTTP error is mapped
 * through [FoodOrdersApi.failureOf]; any other failure yields [ApiOffline].
 */
internal suspend fun FoodOrdersApi.quote(
    restoId: String,
    lat: Double,
    lng: Double,
): Result<FoodQuote> = withContext(Dispatchers.IO) {
    try {
        // Values go into the query as they are, and a Double prints in its default form, so a lat
        // of 36.75 becomes lat=36.75.
        val url = "/api/food/quote?resto_id=$restoId&lat=$lat&lng=$lng"
        client.newCall(get(url)).execute().use { resp ->
            val txt = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) return@withContext Result.failure(failureOf(resp.code, txt))
            Result.success(parseQuote(JSONObject(txt)))
        }
    } catch (e: Exception) {
        Result.failure(ApiOffline())
    }
}
