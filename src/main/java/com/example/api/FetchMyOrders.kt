/*
 * Lists the orders tied to a phone on the IO dispatcher, parsing each element of the response's
 * orders array in index order.
 */
package com.example.api

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Fetch the orders placed with the given phone (`GET /api/food/orders?phone=...`). */
internal suspend fun FoodOrdersApi.myOrders(phone: String): Result<List<FoodOrderInfo>> = withContext(Dispatchers.IO) {
    try {
        // Encoding keeps phone symbols intact in the query string; for example "+1 555" becomes
        // "%2B1+555".
        val encoded = URLEncoder.encode(phone, "UTF-8")
        client.newCall(get("/api/food/orders?phone=$encoded")).execute().use { res ->
            if (!res.isSuccessful) Result.failure(Exception("HTTP ${res.code}"))
            else {
                val obj = JSONObject(res.body?.string().orEmpty())
                // A reply with no orders array yields a successful empty list rather than a
                // failure.
                val arr = obj.optJSONArray("orders") ?: JSONArray()
                Result.success(List(arr.length()) { i -> parseOrder(arr.getJSONObject(i)) })
            }
        }
    } catch (_: Exception) {
        Result.failure(Exception("Cannot reach server"))
    }
}
