/*
 * Fetches the promo banner list on the IO dispatcher and maps each JSON entry to a
 * PromoBannerItem. Any network, HTTP or parsing failure ends up in a failed Result instead of
 * being thrown.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Bandeaux promotionnels (GET /api/promos/banners).
 * Liste vide si la reponse n'a pas de tableau "banners".
 */
suspend fun promoBanners(): Result<List<PromoBannerItem>> = withContext(Dispatchers.IO) {
    runCatching {
        val req = GrowthApi.req("/api/promos/banners").get().build()
        GrowthApi.client.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // The body is read before the status check, but a non-2xx response still fails the
            // Result with a message that carries only the status code.
            if (!resp.isSuccessful) error("HTTP ${resp.code}")
            val raw = JSONObject(body).optJSONArray("banners") ?: return@use emptyList()
            buildList {
                for (i in 0 until raw.length()) {
                    // A non-object element makes getJSONObject throw, which fails the whole list
                    // rather than skipping that entry.
                    val b = raw.getJSONObject(i)
                    add(
                        PromoBannerItem(
                            id = b.optLong("id"),
                            title = b.optString("title"),
                            subtitle = b.optString("subtitle"),
                            badge = b.optString("badge"),
                            bgColor = b.optString("bg_color", "#21005D")
                                .ifBlank { "#21005D" },
                            actionRestoId = b.optString("action_resto_id")
                                .takeIf { it.isNotBlank() && it != "null" },
                        )
                    )
                }
            }
        }
    }
}
