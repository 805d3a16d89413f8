/*
 * Builds the JSON order body from the customer fields, the optional extras and the cart lines,
 * then posts it on the IO dispatcher. A success body goes through parseOrder, and an error status
 * goes with its text through failureOf. Any thrown exception, including a parse error, becomes
 * ApiOffline.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * POST /api/food/orders — place an order. Any failure to build, send or parse the request
 * yields [ApiOffline]; an HTTP error is mapped through [FoodOrdersApi.failureOf].
 *
 * Each line sends `item.idProduit`, its `quantite`, its `note`, the selected
 * [FoodCartLine.supplements]' `id_produit`s and, only when there is at least one pick, a
 * `"parfums"` array of the chosen [FoodCartLine.parfums]' `id_produit`s. `client_ref` is sent
 * only when [ClientRef.isAppRef] accepts it, `coupon_code` only when non-blank (trimmed and
 * upper-cased), and `tip_da` only when positive.
 */
internal suspend fun FoodOrdersApi.placeOrder(
    restoId: String,
    customerName: String?,
    customerPhone: String,
    address: String,
    lat: Double,
    lng: Double,
    clientRef: String?,
    couponCode: String?,
    tipDa: Double,
    lines: List<FoodCartLine>,
): Result<FoodOrderInfo> = withContext(Dispatchers.IO) {
    try {
        // org.json drops a key that is put with a null value, so a null customerName leaves
        // customer_name out of the body.
        val body = JSONObject()
            .put("resto_id", restoId)
            .put("customer_name", customerName)
            .put("customer_phone", customerPhone)
            .put("address", address)
            .put("lat", lat)
            .put("lng", lng)
        // The idempotency key is only sent when it has the app's own format.
        if (clientRef != null && ClientRef.isAppRef(clientRef)) {
            body.put("client_ref", clientRef)
        }
        // A coupon of "  save10 " is sent as "SAVE10", while a null or all-space coupon sends no
        // key.
        val code = couponCode?.trim()?.takeIf { it.isNotEmpty() }
        if (code != null) body.put("coupon_code", code.uppercase())
        // A tip of zero or below is left out rather than sent as 0.
        if (tipDa > 0) body.put("tip_da", tipDa)
        val arr = JSONArray()
        for (l in lines) {
            val obj = JSONObject()
                .put("id_produit", l.item.idProduit)
                .put("quantite", l.quantite)
                .put("note", l.note)
            val supps = JSONArray()
            for (s in l.supplements) supps.put(s.idProduit)
            // Unlike parfums, supplements is always present, as an empty array when the line has
            // none.
            obj.put("supplements", supps)
            // "parfums" is only sent when there is a pick; other lines carry no such key.
            if (l.parfums.isNotEmpty()) {
                val parfums = JSONArray()
                for (p in l.parfums) parfums.put(p.idProduit)
                obj.put("parfums", parfums)
            }
            arr.put(obj)
        }
        body.put("items", arr)

        client.newCall(post("/api/food/orders", body)).execute().use { resp ->
            val txt = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) return@withContext Result.failure(failureOf(resp.code, txt))
            Result.success(parseOrder(JSONObject(txt)))
        }
    } catch (e: Exception) {
        Result.failure(ApiOffline())
    }
}
