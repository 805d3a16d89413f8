/*
 * Posts a phone number and restaurant id to the favourites endpoint and returns the resto_ids set
 * from the reply, with HTTP and parsing failures carried in the Result.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun toggleFavoriteResto(phone: String, restoId: String): Result<Set<String>> =
    withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                put("phone", phone)
                put("resto_id", restoId)
            }.toString().toRequestBody(GrowthApi.jsonType)
            GrowthApi.client.newCall(GrowthApi.req("/api/favorites/restos").post(body).build()).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                when {
                    resp.isSuccessful -> {
                        val objRes = JSONObject(raw)
                        // A reply without a resto_ids array yields an empty set. return@use makes
                        // that set the result of the use block, which runCatching then wraps as a
                        // success.
                        val arr = objRes.optJSONArray("resto_ids") ?: return@use emptySet<String>()
                        // Blank ids are dropped
                        (0 until arr.length()).mapNotNull { i ->
                            arr.optString(i).takeIf { it.isNotBlank() }
                        }.toSet()
                    }
                    else -> throw IllegalStateException("HTTP ${resp.code}")
                }
            }
        }
    }
