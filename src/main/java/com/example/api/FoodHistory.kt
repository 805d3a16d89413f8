/*
 * The customer's food order history on the device: orders read from the server or recorded after
 * checkout, kept newest first per phone in one SharedPreferences file as JSON.
 */
package com.example.api

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object FoodHistory {
    private const val PREFS = "delivro_food_history"
    private const val MAX = 20

    private fun ids(a: JSONArray?): List<Int> = if (a == null) emptyList() else (0 until a.length()).map { a.optInt(it) }

    private fun idsJson(l: List<Int>) = JSONArray().also { a -> l.forEach { a.put(it) } }

    private fun lineFrom(o: JSONObject) = SavedOrderLine(
        idProduit = o.optInt("id_produit"),
        designation = o.optString("designation"),
        quantite = o.optInt("quantite", 1),
        prix = o.optDouble("prix", 0.0),
        note = o.optString("note").takeIf { it != "null" }.orEmpty(),
        supplements = ids(o.optJSONArray("supplements")),
        parfums = ids(o.optJSONArray("parfums")),
    )

    /** An order object from the server; null when it has no lines to re-add. */
    fun fromServer(o: JSONObject): SavedOrder? {
        val arr = o.optJSONArray("items") ?: return null
        val lines = (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::lineFrom) }
        if (lines.isEmpty()) return null
        return SavedOrder(
            orderId = o.optLong("id"),
            restoId = o.optString("resto_id"),
            restoName = o.optString("resto_name").takeIf { it != "null" }.orEmpty(),
            createdAt = o.optString("created_at").takeIf { it.isNotBlank() && it != "null" }
                ?.let { CourierJobsApi.parseIsoMillis(it) } ?: 0L,
            subtotal = o.optDouble("subtotal", 0.0),
            total = o.optDouble("total", 0.0),
            items = lines,
        )
    }

    /** The saved form of a cart line: its unit dish price and the ids of its picks. */
    fun lineOf(line: FoodCartLine): SavedOrderLine = SavedOrderLine(
        idProduit = line.item.idProduit,
        designation = line.item.designation,
        quantite = line.quantite,
        prix = line.prixPlat,
        note = line.note,
        supplements = line.supplements.map { it.idProduit },
        parfums = line.parfums.map { it.idProduit },
    )

    /** Adds [order] in front of the phone's history, replacing an entry with the same id. */
    fun record(ctx: Context, phone: String, order: SavedOrder) {
        val prefs = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "orders_$phone"
        val old = runCatching { JSONArray(prefs.getString(key, "[]")) }.getOrDefault(JSONArray())
        val items = JSONArray()
        order.items.forEach { l ->
            items.put(
                JSONObject().put("id_produit", l.idProduit).put("designation", l.designation)
                    .put("quantite", l.quantite).put("prix", l.prix).put("note", l.note)
                    .put("supplements", idsJson(l.supplements)).put("parfums", idsJson(l.parfums))
            )
        }
        val next = JSONArray().put(
            JSONObject().put("id", order.orderId).put("resto_id", order.restoId)
                .put("resto_name", order.restoName).put("created_at_ms", order.createdAt)
                .put("subtotal", order.subtotal).put("total", order.total).put("items", items)
        )
        for (i in 0 until old.length()) {
            val o = old.optJSONObject(i) ?: continue
            if (o.optLong("id") != order.orderId && next.length() < MAX) next.put(o)
        }
        prefs.edit().putString(key, next.toString()).apply()
    }
}
