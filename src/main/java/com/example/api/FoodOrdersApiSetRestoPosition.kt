/*
 * Posts a restaurant's new coordinates, keyed by phone, on the IO dispatcher and returns the
 * confirmed name, or an error message taken from the server when it gives one.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * POST /api/food/resto/position — sends [phone] with the coordinates and returns the
 * `name` from the response. On an HTTP error the server's `detail` is used when present,
 * otherwise `"HTTP <code>"`. Same offline convention as [restos].
 */
internal suspend fun FoodOrdersApi.setRestoPosition(
    phone: String,
    lat: Double,
    lng: Double,
): Result<String> = withContext(Dispatchers.IO) {
    try {
        val body = JSONObject().put("phone", phone).put("lat", lat).put("lng", lng)
        client.newCall(post("/api/food/resto/position", body)).execute().use { resp ->
            val txt = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // Both a non-JSON error body and a JSON body without detail give an empty detail,
                // so a 404 that returns plain text fails with "HTTP 404".
                val detail = try {
                    JSONObject(txt).optString("detail")
                } catch (e: Exception) {
                    ""
                }
                return@withContext Result.failure(Exception(detail.ifBlank { "HTTP ${resp.code}" }))
            }
            // A success body without name gives an empty string; a body that is not JSON is caught
            // below.
            Result.success(JSONObject(txt).optString("name"))
        }
    } catch (e: Exception) {
        Result.failure(Exception("Cannot reach server"))
    }
}
