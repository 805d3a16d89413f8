/*
 * Fetches one order's current state by id and phone on the IO dispatcher, parsing the whole
 * response object as a single order.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun FoodOrdersApi.orderStatus(id: Long, phone: String): Result<FoodOrderInfo> = withContext(Dispatchers.IO) {
    try {
        client.newCall(get(orderPath(id, phone))).execute().use { res ->
            if (!res.isSuccessful) Result.failure(Exception("HTTP ${res.code}"))
            else Result.success(parseOrder(JSONObject(res.body?.string().orEmpty())))
        }
    } catch (_: Exception) {
        // Parse errors end up here as well as network errors.
        Result.failure(Exception("Cannot reach server"))
    }
}
