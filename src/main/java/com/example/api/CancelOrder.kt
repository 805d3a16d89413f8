/*
 * Posts a cancel request for one order on the IO dispatcher and maps the outcome to a Result that
 * carries no value.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Cancel a placed food order. The trimmed phone is sent in the body. Returns success with no
 * payload; a rejected request fails with "HTTP <code>", a network error with "Cannot reach server".
 */
internal suspend fun FoodOrdersApi.cancel(id: Long, phone: String): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        val body = JSONObject().put("phone", phone.trim())
        // The response body is never read; use closes the response on both branches, and any
        // exception thrown here, including while building the request, lands in the catch below.
        client.newCall(post("/api/food/orders/$id/cancel", body)).execute().use { res ->
            if (res.isSuccessful) Result.success(Unit)
            else Result.failure(Exception("HTTP ${res.code}"))
        }
    } catch (_: Exception) {
        Result.failure(Exception("Cannot reach server"))
    }
}
