/*
 * Fetches per-restaurant rating aggregates and returns them keyed by the field names under
 * "ratings", each converted to a RestoRatingInfo. Request, status or parse errors give a failed
 * Result.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Notes agregees des restaurants (GET /api/restos/ratings-summary).
 * Map vide si la reponse n'a pas d'objet "ratings".
 */
suspend fun restoRatingsSummary(): Result<Map<String, RestoRatingInfo>> = withContext(Dispatchers.IO) {
    runCatching {
        val req = GrowthApi.req("/api/restos/ratings-summary").get().build()
        GrowthApi.client.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) error("HTTP ${resp.code}")
            val obj = JSONObject(body).optJSONObject("ratings")
                ?: return@use emptyMap()
            val keys = obj.keys()
            val map = mutableMapOf<String, RestoRatingInfo>()
            while (keys.hasNext()) {
                val key = keys.next()
                // Entries whose value is not an object are skipped silently, so the map can hold
                // fewer keys than the response. A missing avg or count defaults to 0.0 or 0.
                val r = obj.optJSONObject(key) ?: continue
                map[key] = RestoRatingInfo(
                    avg = r.optDouble("avg", 0.0),
                    count = r.optInt("count", 0)
                )
            }
            map
        }
    }
}
