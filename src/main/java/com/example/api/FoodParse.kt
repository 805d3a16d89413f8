/*
 * Reads the food service's JSON into the app's types: the restaurant list, a menu with its
 * supplements, flavours and showcase style, an order, and a delivery quote. Missing keys fall back
 * to defaults; blank text and JSON null read as absent.
 */
package com.example.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns null for a missing key, blank text, or JSON null, which optString renders as the text
 * "null".
 */
private fun JSONObject.text(k: String): String? = optString(k).takeIf { it.isNotBlank() && it != "null" }

/**
 * Declared on a nullable receiver so callers can pass optJSONArray's result directly. A null array
 * yields an empty list, and entries that are not objects are skipped instead of failing the parse.
 */
private inline fun <T> JSONArray?.mapObjects(f: (JSONObject) -> T): List<T> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it)?.let(f) }

/**
 * A blank or null name falls back to the resto_id. A restaurant counts as open unless "open" says
 * otherwise. lat and lng stay null unless a non-null value is present.
 */
internal fun parseRestos(a: JSONArray): List<FoodResto> = a.mapObjects { o ->
    FoodResto(
        restoId = o.optString("resto_id"),
        name = o.text("name") ?: o.optString("resto_id"),
        open = o.optBoolean("open", true),
        logoUrl = o.text("logo_url"),
        lat = if (o.has("lat") && !o.isNull("lat")) o.optDouble("lat") else null,
        lng = if (o.has("lng") && !o.isNull("lng")) o.optDouble("lng") else null,
    )
}

/**
 * Shared by supplements and flavours. A missing price reads as 0.0, which FoodSplit.prix replaces
 * with the dish's base price.
 */
private fun parseSups(a: JSONArray?): List<FoodSupItem> = a.mapObjects { s ->
    FoodSupItem(s.optInt("id_produit"), s.optString("designation"), s.optDouble("prix", 0.0))
}

internal fun parseMenu(o: JSONObject): RestoMenu {
    // A missing prix_parts defaults to "max". FoodSplit.prix treats every mode other than
    // "moyenne" that way, taking the dearest flavour. A missing "parts" reads as 0.
    val items = o.optJSONArray("items").mapObjects { i ->
        FoodMenuItem(
            idProduit = i.optInt("id_produit"),
            designation = i.optString("designation"),
            prix = i.optDouble("prix", 0.0),
            famille = i.text("famille") ?: "",
            disponible = i.optBoolean("disponible", true),
            imageUrl = i.text("image_url"),
            description = i.text("description") ?: "",
            supplements = parseSups(i.optJSONArray("supplements")),
            parts = i.optInt("parts", 0),
            parfums = parseSups(i.optJSONArray("parfums")),
            prixParts = i.text("prix_parts") ?: "max",
        )
    }
    // Menu-level supplement families, each with its own parsed items. A missing array gives no
    // groups.
    val groups = o.optJSONArray("supplements").mapObjects { g ->
        FoodSupGroup(g.optString("famille"), parseSups(g.optJSONArray("items")))
    }
    // Popular product ids as a set, so repeated ids collapse. A missing array gives an empty set.
    val popular = o.optJSONArray("popular")?.let { a -> (0 until a.length()).map { a.optInt(it) }.toSet() }.orEmpty()
    // vitrine stays null when the menu has no "vitrine" object. Otherwise each style field gets
    // its default: mode "tuiles", theme "resto", background "uni", empty accroche and horaires.
    val vitrine = o.optJSONObject("vitrine")?.let { v ->
        val c = v.optJSONObject("couleurs")
        VitrineStyle(
            modeAffichage = v.text("mode_affichage") ?: "tuiles",
            theme = v.text("theme") ?: "resto",
            fond = v.text("fond") ?: "uni",
            accroche = v.text("accroche") ?: "",
            horaires = v.text("horaires") ?: "",
            couleurs = c?.let {
                // Built only when "couleurs" is present. Each missing or blank colour becomes "",
                // so callers must treat "" as "no colour set".
                VitrineColors(
                    fond = it.text("fond") ?: "", carte = it.text("carte") ?: "",
                    encre = it.text("encre") ?: "", douce = it.text("douce") ?: "",
                    bord = it.text("bord") ?: "", accent = it.text("accent") ?: "",
                    accentEncre = it.text("accent_encre") ?: "",
                )
            },
        )
    }
    return RestoMenu(
        bannerUrl = o.text("banner_url"),
        items = items,
        supplements = groups,
        open = o.optBoolean("open", true),
        logoUrl = o.text("logo_url"),
        popular = popular,
        vitrine = vitrine,
    )
}

/**
 * A missing or blank status reads as "PENDING". Each line becomes a designation-to-quantity pair,
 * and a missing quantity counts as 1.
 */
internal fun parseOrder(o: JSONObject): FoodOrderInfo = FoodOrderInfo(
    id = o.optLong("id"),
    restoId = o.optString("resto_id"),
    status = o.text("status") ?: "PENDING",
    subtotal = o.optDouble("subtotal", 0.0),
    deliveryFee = o.optDouble("delivery_fee", 0.0),
    total = o.optDouble("total", 0.0),
    rejectReason = o.text("reject_reason"),
    deliveryStatus = o.text("delivery_status"),
    courierName = o.text("courier_name"),
    items = o.optJSONArray("items").mapObjects { it.optString("designation") to it.optInt("quantite", 1) },
    restoName = o.text("resto_name"),
    createdAt = o.text("created_at"),
)

/**
 * A missing fee or distance reads as 0.0.
 */
internal fun parseQuote(o: JSONObject): FoodQuote =
    FoodQuote(deliveryFee = o.optDouble("delivery_fee", 0.0), distanceKm = o.optDouble("distance_km", 0.0))
