/*
 * Rebuilds a past order for re-ordering and tells apart three outcomes: an HTTP rejection, an
 * order with nothing to re-add, and any thrown exception, which always maps to ApiOffline.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetch a previous order as a [SavedOrder] for re-ordering. An empty order fails with
 * "empty order"; a network error fails with [ApiOffline].
 */
internal suspend fun FoodOrdersApi.orderLines(id: Long, phone: String): Result<SavedOrder> = withContext(Dispatchers.IO) {
    try {
        client.newCall(get(orderPath(id, phone))).execute().use { res ->
            if (!res.isSuccessful) {
                // Returning from withContext inside use still closes the response before the
                // failure is delivered.
                return@withContext Result.failure(failureOf(res.code, null))
            }
            val obj = JSONObject(res.body?.string().orEmpty())
            val saved = FoodHistory.fromServer(obj)
            if (saved == null) Result.failure(Exception("empty order"))
            else Result.success(saved)
        }
    } catch (_: Exception) {
        Result.failure(ApiOffline())
    }
}
