/*
 * Reads one job of the courier feed (or of the courier's own jobs) from the backend's JSON.
 * Optional keys that are absent or JSON null read as null; the commission keys sit at the top
 * level of the job.
 */
package com.example.api

import org.json.JSONObject

internal fun parseMyOffer(o: JSONObject?): MyOffer? =
    o?.let { MyOffer(it.optDouble("amount", 0.0), it.optString("status", "PENDING")) }

internal fun parseNetworkJob(o: JSONObject): NetworkJob {
    fun text(k: String) = o.optString(k).takeIf { it.isNotBlank() && it != "null" }
    fun num(k: String) = if (o.isNull(k)) null else o.optDouble(k).takeIf { !it.isNaN() }
    val steps = o.optJSONArray("offer_steps")
    return NetworkJob(
        id = o.getLong("id"),
        senderName = o.optString("sender_name"),
        recipientName = o.optString("recipient_name"),
        recipientPhone = o.optString("recipient_phone"),
        pickup = o.optString("pickup_address"),
        dropoff = o.optString("dropoff_address"),
        parcelType = text("parcel_type") ?: "ENVELOPE",
        price = o.optDouble("price", 0.0),
        senderRating = num("sender_rating"),
        senderBadge = text("sender_badge"),
        createdAtMs = o.optLong("created_at_ms", 0L),
        pickupLat = num("pickup_lat"),
        pickupLng = num("pickup_lng"),
        dropoffLat = num("dropoff_lat"),
        dropoffLng = num("dropoff_lng"),
        codAmount = num("cod_amount"),
        reference = text("reference"),
        pricingMode = text("pricing_mode") ?: "FIXED",
        offerMax = num("offer_max"),
        offerSteps = if (steps == null) emptyList() else (0 until steps.length()).map { steps.optInt(it) },
        myOffer = parseMyOffer(o.optJSONObject("my_offer")),
        longDistance = LdInfo.parse(o.optJSONObject("long_distance")),
        kmToPickup = num("km_to_pickup"),
        status = text("status") ?: "PENDING",
        feedTripId = if (o.isNull("feed_trip_id")) null else o.optLong("feed_trip_id"),
        commission = parseCourierCommission(o),
        extras = DeliveryExtras.parse(o),
    )
}
