/*
 * Fetches the admin hub list and maps each entry of the "hubs" array to an AdminHubItem. A non-2xx
 * status gives a status message, and any exception gives "Cannot reach server".
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun listHubs(token: String): Result<List<AdminHubItem>> = withContext(Dispatchers.IO) { try {
    val req = Request.Builder()
        .url("${AdminApi.base()}/api/admin/hubs")
        .header("Authorization", "Bearer $token").build()
    AdminApi.client.newCall(req).execute().use { r ->
        if (!r.isSuccessful) Result.failure(Exception("Failed (${r.code})"))
        else {
            // An empty or non-object body throws here and becomes the generic failure.
            val obj = JSONObject(r.body?.string() ?: "")
            val arr = obj.optJSONArray("hubs") ?: JSONArray()
            val list = (0 until arr.length()).map { i ->
                val h = arr.getJSONObject(i)
                // Blank or literal "null" text maps to null. alive falls back to status_fresh when
                // absent, and alertsCount is the alerts array length, or 0 when there is no array.
                AdminHubItem(
                    restoId = h.optString("resto_id"),
                    name = h.optString("name").ifBlank { h.optString("resto_id") },
                    version = h.optString("version").let { if (it.isBlank() || it == "null") null else it },
                    alive = h.optBoolean("alive", h.optBoolean("status_fresh", false)),
                    statusFresh = h.optBoolean("status_fresh", false),
                    foodLabel = h.optString("food_label").let { if (it.isBlank() || it == "null") null else it },
                    itemsCount = if (h.isNull("items_count")) null else h.optInt("items_count"),
                    adminState = h.optString("admin_state").let { if (it.isBlank() || it == "null") null else it },
                    alertsCount = h.optJSONArray("alerts")?.length() ?: 0,
                )
            }
            Result.success(list)
        }
    }
} catch (_: Exception) { Result.failure(Exception("Cannot reach server")) } }
