/*
 * Looks up a customer's most recent order by phone and condenses it into a ReorderLastInfo with a
 * short item summary. A blank phone skips the request and yields a successful null, and so does a
 * reply without an "order" object.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Derniere commande d'un client (GET /api/food/reorder-last?phone=).
 * Renvoie null si le telephone est vide ou si la reponse n'a pas
 * d'objet "order".
 */
suspend fun reorderLast(phone: String): Result<ReorderLastInfo?> = withContext(Dispatchers.IO) {
    runCatching {
        if (phone.isBlank()) return@runCatching null
        val req = GrowthApi.req("/api/food/reorder-last?phone=${GrowthApi.enc(phone)}")
            .get().build()
        GrowthApi.client.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) error("HTTP ${resp.code}")
            val o = JSONObject(body).optJSONObject("order") ?: return@use null
            val itemsArr = o.optJSONArray("items")
            val labels = mutableListOf<String>()
            if (itemsArr != null) {
                // Only the first two items get a "quantity× name" label, with quantite defaulting
                // to 1. Any others are folded into a "+N" count, so five items give "2× Pizza · 1×
                // Soda · +3", while a missing items array leaves the summary empty.
                val n = minOf(itemsArr.length(), 2)
                for (i in 0 until n) {
                    val it = itemsArr.getJSONObject(i)
                    labels.add("${it.optInt("quantite", 1)}× ${it.optString("designation")}")
                }
                if (itemsArr.length() > 2) labels.add("+${itemsArr.length() - 2}")
            }
            ReorderLastInfo(
                orderId = o.optLong("id"),
                restoId = o.optString("resto_id"),
                restoName = o.optString("resto_name"),
                summary = labels.joinToString(" · "),
                total = o.optDouble("total", 0.0)
            )
        }
    }
}
