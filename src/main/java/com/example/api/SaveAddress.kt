/*
 * Sends a new saved address for a phone number as a JSON POST and turns the server's reply into a
 * SavedAddressItem. The result is wrapped in a Result, so HTTP and parsing failures come back as
 * failures instead of exceptions. The blocking call runs on the IO dispatcher.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun saveAddress(
    phone: String,
    label: String,
    address: String,
    lat: Double?,
    lng: Double?,
    isDefault: Boolean
): Result<SavedAddressItem> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject().apply {
            put("phone", phone)
            put("label", label)
            put("address", address)
            // Coordinates are only sent as a pair
            if (lat != null && lng != null) {
                put("lat", lat)
                put("lng", lng)
            }
            put("is_default", isDefault)
        }.toString().toRequestBody(GrowthApi.jsonType)
        // execute blocks until the reply arrives, and use closes the response on every path,
        // including the thrown HTTP error.
        GrowthApi.client.newCall(GrowthApi.req("/api/addresses").post(body).build()).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            when {
                resp.isSuccessful -> {
                    val objItem = JSONObject(raw)
                    SavedAddressItem(
                        id = objItem.optLong("id"),
                        label = objItem.optString("label", label),
                        address = objItem.optString("address", address),
                        lat = if (objItem.isNull("lat")) null else objItem.optDouble("lat"),
                        lng = if (objItem.isNull("lng")) null else objItem.optDouble("lng"),
                        isDefault = objItem.optBoolean("is_default", isDefault)
                    )
                }
                else -> throw IllegalStateException("HTTP ${resp.code}")
            }
        }
    }
}
