/*
 * Fetches the admin food orders with a bearer token and maps each JSON order to an
 * AdminFoodOrderItem, accepting several alternative key names for each value. The body may be a
 * bare array or an object, and each order's items are flattened into a one-line summary. A non-2xx
 * status gives "Failed (code)". Any exception, malformed JSON included, gives "Cannot reach
 * server".
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun listFoodOrders(token: String): Result<List<AdminFoodOrderItem>> = withContext(Dispatchers.IO) { try {
    val req = Request.Builder()
        .url("${AdminApi.base()}/api/admin/food-orders")
        .header("Authorization", "Bearer $token").build()
    // use closes the response on every path, including when parsing throws inside the block.
    AdminApi.client.newCall(req).execute().use { r ->
        if (!r.isSuccessful) Result.failure(Exception("Failed (${r.code})"))
        else {
            // A missing body becomes an empty string, which does not start with "[" and makes
            // JSONObject throw, so it ends as the generic failure.
            val body = r.body?.string() ?: ""
            // The server answers either with a bare array or with an object holding "orders"
            val arr: JSONArray = if (body.trimStart().startsWith("[")) JSONArray(body)
            else JSONObject(body).optJSONArray("orders") ?: JSONArray()
            val list = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                val itemsArr = o.optJSONArray("items")
                // Builds entries such as "2x Soup" and joins them with ", ". An order without an
                // items array gets an empty summary, so the server's items_summary is used
                // instead.
                val summary = buildList {
                    if (itemsArr != null) {
                        for (k in 0 until itemsArr.length()) {
                            val it = itemsArr.optJSONObject(k) ?: continue
                            // Quantity tries quantite, then qty, then quantity, then 1. For
                            // example, {"qty":3} gives 3.
                            val qty = it.optInt("quantite", it.optInt("qty", it.optInt("quantity", 1)))
                            val title = it.optString("designation", "").ifBlank {
                                it.optString("name", it.optString("title", "Plat"))
                            }
                            add("${qty}x $title")
                        }
                    }
                }.joinToString(", ")
                // Blank strings fall back to other keys, and NaN amounts become 0.0. delivery_id
                // is null when missing or JSON null, and blank or "null" courier fields become null.
                AdminFoodOrderItem(
                    id = o.optLong("id"),
                    restoId = o.optString("resto_id", "—"),
                    restoName = o.optString("resto_name", "").ifBlank { o.optString("resto_id", "—") },
                    status = o.optString("status", "UNKNOWN"),
                    customerName = o.optString("customer_name", "Client"),
                    customerPhone = o.optString("customer_phone", "—"),
                    deliveryAddress = o.optString("address", "").ifBlank {
                        o.optString("delivery_address", o.optString("dropoff_address", "—"))
                    },
                    foodTotalDa = o.optDouble("subtotal", o.optDouble("food_total_da", o.optDouble("items_total_da", 0.0))).let { if (it.isNaN()) 0.0 else it },
                    deliveryFeeDa = o.optDouble("delivery_fee", o.optDouble("delivery_fee_da", 0.0)).let { if (it.isNaN()) 0.0 else it },
                    totalDa = o.optDouble("total", o.optDouble("total_da", 0.0)).let { if (it.isNaN()) 0.0 else it },
                    deliveryId = if (o.isNull("delivery_id")) null else o.optLong("delivery_id"),
                    courierName = o.optString("courier_name", "").takeIf { it.isNotBlank() && it != "null" },
                    courierPhone = o.optString("courier_phone", "").takeIf { it.isNotBlank() && it != "null" },
                    itemsSummary = summary.ifBlank { o.optString("items_summary", "") },
                    createdAt = o.optString("created_at", ""),
                )
            }
            Result.success(list)
        }
    }
} catch (_: Exception) { Result.failure(Exception("Cannot reach server")) } }
