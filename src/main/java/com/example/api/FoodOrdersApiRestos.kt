/*
 * Loads the full restaurant list on the IO dispatcher and parses the top-level JSON array with
 * parseRestos.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * GET /api/food/restos?all=1 — every restaurant. An HTTP error becomes a plain
 * `Exception("HTTP <code>")`; any other failure becomes `Exception("Cannot reach server")`.
 */
internal suspend fun FoodOrdersApi.restos(): Result<List<FoodResto>> = withContext(Dispatchers.IO) {
    try {
        client.newCall(get("/api/food/restos?all=1")).execute().use { resp ->
            if (!resp.isSuccessful) return@withContext Result.failure(Exception("HTTP ${resp.code}"))
            // The body is read only on success; a reply that is not a JSON array is caught below
            // and also reported as unreachable.
            val txt = resp.body?.string().orEmpty()
            Result.success(parseRestos(JSONArray(txt)))
        }
    } catch (e: Exception) {
        Result.failure(Exception("Cannot reach server"))
    }
}
