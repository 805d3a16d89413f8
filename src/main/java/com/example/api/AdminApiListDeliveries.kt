/*
 * Fetches the admin delivery list over HTTP on the IO dispatcher and turns each JSON object into
 * an AdminDeliveryItem. listDeliveries builds a bearer-authenticated GET request and runs it
 * through the shared AdminApi client. It maps the response array through parseDelivery, which
 * reads each field from its current key and falls back to alternative keys or fixed defaults.
 * Every outcome comes back as a Result, so callers never see a thrown exception.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/** GET /api/admin/deliveries — الطلبات مع التسعير وأرقام الاتصال */
internal suspend fun listDeliveries(
    token: String,
): Result<List<AdminDeliveryItem>> = withContext(Dispatchers.IO) {
    // The token is sent as-is after "Bearer ", so the caller must pass it without that prefix.
    val req = Request.Builder()
        .url("${AdminApi.base()}/api/admin/deliveries")
        .header("Authorization", "Bearer $token")
        .build()
    // Any failure while calling or parsing is reported as unreachable server
    try {
        // use closes the response body on every path, including the early failure return.
        AdminApi.client.newCall(req).execute().use { r ->
            if (!r.isSuccessful)
                // A non-2xx status exits the whole withContext block with its code, such as
                // "Failed (401)", so the catch below never relabels it.
                return@withContext Result.failure(Exception("Failed (${r.code})"))
            // A body that is not a JSON array throws here and is reported by the catch as an
            // unreachable server.
            val seq = JSONArray(r.body?.string() ?: "")
            // getJSONObject throws on any non-object element, so one bad entry fails the entire
            // list rather than being skipped.
            val items = (0 until seq.length()).map { parseDelivery(seq.getJSONObject(it)) }
            Result.success(items)
        }
    } catch (e: Exception) {
        Result.failure(Exception("Cannot reach server"))
    }
}

/**
 * Turns a NaN into 0.0 so that prices, and the net amount derived from them, stay numeric.
 */
private fun Double.nanToZero(): Double = if (isNaN()) 0.0 else this

/** Text value, or null when missing, blank or the literal "null". */
private fun JSONObject.optNullableText(name: String): String? {
    // A JSON null comes back from optString as the text "null", so it is filtered out next along
    // with blank values.
    val value = optString(name, "")
    return value.takeIf { it.isNotBlank() && it != "null" }
}

private fun parseDelivery(o: JSONObject): AdminDeliveryItem {
    val evArr = o.optJSONArray("events")
    val evts = buildList {
        if (evArr != null) for (j in 0 until evArr.length()) {
            // Entries that are not objects are skipped here, unlike the top-level array.
            val ev = evArr.optJSONObject(j) ?: continue
            val action = ev.optString("action","")
            val det    = ev.optString("detail","")
            // Keeps the first 19 characters and replaces 'T' with a space, which drops fractional
            // seconds and any zone suffix.
            val at     = ev.optString("at","").take(19).replace('T',' ')
            // The detail is added in parentheses only when it is non-blank.
            add("$at • $action" + if(det.isNotBlank()) " ($det)" else "")
        }
    }
    // The newer key wins, the "_da" key is the fallback, and 0.0 is used when neither is present.
    val price = o.optDouble("price", o.optDouble("price_da", 0.0)).nanToZero()
    val cod = o.optDouble("cod_amount", o.optDouble("item_to_collect_da", 0.0)).nanToZero()
    val commission = o.optDouble("courier_commission", o.optDouble("commission_da", 0.0)).nanToZero()
    // When the server sends no net value, it is computed as price minus commission, floored at
    // zero. For example, 500 − 100 gives 400, and 500 − 600 gives 0.
    val netCourier = o.optDouble("net_courier_da", (price - commission).coerceAtLeast(0.0))

    // A blank or "null" value falls through to the next key.
    val assignedCourier = o.optNullableText("assigned_courier") ?: o.optNullableText("courier_name")
    val courierPhone = o.optNullableText("courier_phone")
    val trackUrl = o.optNullableText("track_url") ?: o.optNullableText("tracking_token")

    return AdminDeliveryItem(
        id                 = o.optLong("id"),
        status             = o.optString("status","PENDING"),
        vehicleType        = o.optNullableText("vehicle_type") ?: o.optNullableText("meal_kind") ?: "SCOOTER",
        priceDa            = price,
        distanceKm         = o.optDouble("distance_km", 0.0).nanToZero(),
        itemToCollectDa    = cod,
        commissionDa       = commission,
        netCourierDa       = netCourier,
        pickupAddress      = o.optString("pickup_address","—"),
        dropoffAddress     = o.optString("dropoff_address","—"),
        pickupLat          = o.takeIf{!it.isNull("pickup_lat")}?.optDouble("pickup_lat"),
        pickupLng          = o.takeIf{!it.isNull("pickup_lng")}?.optDouble("pickup_lng"),
        dropoffLat         = o.takeIf{!it.isNull("dropoff_lat")}?.optDouble("dropoff_lat"),
        dropoffLng         = o.takeIf{!it.isNull("dropoff_lng")}?.optDouble("dropoff_lng"),
        notes              = o.optNullableText("reference") ?: o.optNullableText("client_ref") ?: o.optNullableText("notes"),
        senderName         = o.optNullableText("sender_name"),
        senderPhone        = o.optNullableText("sender_phone") ?: o.optNullableText("origin"),
        senderCourierId    = o.takeIf { !it.isNull("sender_courier_id") }?.optLong("sender_courier_id"),
        recipientPhone     = o.optNullableText("recipient_phone"),
        courierId          = when {
            // isNull is also true for a missing key, so an absent id falls to the next branch.
            !o.isNull("courier_id") -> o.optLong("courier_id")
            // A courier name or phone without an id still yields a non-null courierId of 1.
            assignedCourier != null || courierPhone != null -> 1L
            else -> null
        },
        courierName        = assignedCourier,
        courierPhone       = courierPhone,
        courierVehicle     = o.optNullableText("courier_vehicle"),
        courierRating      = o.takeIf { !it.isNull("courier_rating") }?.optDouble("courier_rating"),
        source             = o.optNullableText("client_ref") ?: o.optString("source", "app"),
        orderType          = o.optNullableText("parcel_type") ?: o.optString("order_type", "PARCEL"),
        pricingMode        = o.optNullableText("pricing_mode"),
        trackingToken      = trackUrl,
        createdAt          = o.optString("created_at",""),
        acceptedAt         = o.optNullableText("assigned_at"),
        deliveredAt        = o.optNullableText("delivered_at"),
        ageMinutes         = o.takeIf { !it.isNull("age_minutes") }?.optInt("age_minutes"),
        durationMinutes    = o.takeIf { !it.isNull("delivery_minutes") }?.optInt("delivery_minutes")
            ?: o.takeIf { !it.isNull("duration_minutes") }?.optInt("duration_minutes"),
        events             = evts,
    )
}
