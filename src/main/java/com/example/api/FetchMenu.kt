/*
 * Loads one resto's menu on the IO dispatcher and returns it parsed, or a failure naming the HTTP
 * status.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Fetch a resto's menu (`GET /api/food/restos/{id}`). */
internal suspend fun FoodOrdersApi.menu(restoId: String): Result<RestoMenu> = withContext(Dispatchers.IO) {
    try {
        client.newCall(get("/api/food/restos/$restoId")).execute().use { res ->
            if (!res.isSuccessful) Result.failure(Exception("HTTP ${res.code}"))
            else Result.success(parseMenu(JSONObject(res.body?.string().orEmpty())))
        }
    } catch (_: Exception) {
        // Exceptions thrown while parsing the body also land here, so a malformed JSON reply is
        // reported the same way as an unreachable server.
        Result.failure(Exception("Cannot reach server"))
    }
}
