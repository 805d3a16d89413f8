/*
 * Long-distance (inter-wilaya) calls: booking, the terms reminder, locating a point, the rules and
 * reference quote, the courier's long-distance jobs (offer, accept) and announced trips. Every
 * failure is an LdException whose LdError tells the screens what went wrong; its cause is the
 * ApiOffline or ApiRefusal it came from.
 */
package com.example.api

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

object LongDistanceApi {
    /**
     * Each failure from ApiCalls.result is rewrapped as an LdException built from the throwable's
     * ldError, and initCause keeps the original throwable as its cause. Success passes through
     * unchanged. For example, an ApiRefusal whose code is "TERMS_OUTDATED" becomes kind
     * TERMS_OUTDATED, an ApiOffline becomes NETWORK, and any other throwable becomes REFUSED with
     * its message.
     */
    private suspend fun <T> call(method: String, path: String, body: JSONObject? = null, read: (String) -> T): Result<T> =
        ApiCalls.result(method, path, body, read).let { r ->
            r.exceptionOrNull()?.let { Result.failure(LdException(it.ldError).apply { initCause(it) }) } ?: r
        }

    /**
     * Encodes query values such as phones, roles and languages so that reserved characters survive
     * in the URL.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * Returns null for a missing key, blank text, or the "null" text that optString gives for JSON
     * null.
     */
    private fun text(o: JSONObject, k: String) = o.optString(k).takeIf { it.isNotBlank() && it != "null" }

    /**
     * Returns null when the key is absent or JSON null.
     */
    private fun num(o: JSONObject, k: String) = if (o.isNull(k)) null else o.optDouble(k)

    /**
     * "id" is required, so getLong throws when it is missing. Capacity defaults to 1, used to 0,
     * and a missing status to "OPEN".
     */
    private fun trip(o: JSONObject) = LdTrip(
        id = o.getLong("id"),
        fromWilaya = o.optInt("from_wilaya"),
        toWilaya = o.optInt("to_wilaya"),
        departureAt = o.optString("departure_at"),
        capacity = o.optInt("capacity", 1),
        used = o.optInt("used", 0),
        status = text(o, "status") ?: "OPEN",
        note = text(o, "note"),
    )

    suspend fun book(input: LdBookingInput): Result<LdBooking> {
        // With org.json, putting a null value leaves the key out. So price, weight, COD,
        // coordinates and terms_version are omitted when null, while the pins are always sent,
        // even as "". client_ref is sent only when ClientRef.isAppRef accepts it; otherwise it is
        // omitted.
        val body = JSONObject()
            .put("sender_phone", input.senderPhone).put("sender_name", input.senderName)
            .put("recipient_name", input.recipientName).put("recipient_phone", input.recipientPhone)
            .put("pickup_address", input.pickupAddress).put("dropoff_address", input.dropoffAddress)
            .put("from_wilaya", input.fromWilaya).put("to_wilaya", input.toWilaya)
            .put("parcel_type", input.parcelType)
            .put("price", input.price).put("weight_kg", input.weightKg).put("cod_amount", input.codAmount)
            .put("pickup_lat", input.pickupLat).put("pickup_lng", input.pickupLng)
            .put("dropoff_lat", input.dropoffLat).put("dropoff_lng", input.dropoffLng)
            .put("pickup_pin", input.pickupPin).put("entry_pin", input.entryPin)
            .put("client_ref", input.clientRef?.takeIf { ClientRef.isAppRef(it) })
            .put("terms_version", input.ack?.version)
        return call("POST", "/api/long-distance/bookings", body) { raw ->
            val o = JSONObject(raw)
            // A missing "codes" object becomes an empty one, so both codes read as null instead of
            // failing.
            val codes = o.optJSONObject("codes") ?: JSONObject()
            // "id" is required, so getLong throws when it is absent. The tracking link is parsed
            // from the top-level answer, not from "info".
            LdBooking(
                id = o.getLong("id"),
                codes = LdCodes(text(codes, "pickup"), text(codes, "delivery")),
                info = LdInfo.parse(o.optJSONObject("info")),
                trackLink = parseTrackLink(o),
            )
        }
    }

    /** The terms reminder for [role] ("SENDER" or "COURIER"), worded for [price] and [lang]. */
    suspend fun rappel(role: String, price: Double?, lang: String): Result<LdRappel> =
        call("GET", "/api/long-distance/rappel?role=${enc(role)}&lang=${enc(lang)}" + (price?.let { "&price=$it" } ?: "")) { raw ->
            val o = JSONObject(raw)
            // A missing "points" array gives an empty list. "version" is required through
            // getString, because LdRappel.ack sends it back as the accepted terms version.
            val points = o.optJSONArray("points") ?: JSONArray()
            LdRappel(o.getString("version"), o.optString("title"), (0 until points.length()).map { points.optString(it) })
        }

    suspend fun locate(lat: Double, lng: Double): Result<LdLocation> =
        call("GET", "/api/long-distance/locate?lat=$lat&lng=$lng") { raw ->
            val o = JSONObject(raw)
            val c = o.optJSONObject("commune")
            // A missing wilaya throws inside the read, so locate never returns a location without
            // a wilaya.
            LdLocation(
                wilaya = parseWilaya(o.optJSONObject("wilaya")) ?: throw IllegalStateException("no wilaya"),
                commune = c?.let {
                    // A missing "fr" reads as "". "sure" defaults to true, and the other fields
                    // stay null when absent.
                    Commune(
                        fr = it.optString("fr"), ar = text(it, "ar"), daira = text(it, "daira"),
                        lat = num(it, "lat"), lng = num(it, "lng"), sure = it.optBoolean("sure", true),
                    )
                },
            )
        }

    suspend fun rules(): Result<LdRules> = call("GET", "/api/long-distance/rules") { raw ->
        val o = JSONObject(raw)
        // "enabled" defaults to false, so an answer without the flag keeps long distance closed.
        // offer_ttl_min is null when absent or JSON null.
        LdRules(o.optBoolean("enabled", false), if (o.isNull("offer_ttl_min")) null else o.optInt("offer_ttl_min"))
    }

    suspend fun quote(fromWilaya: Int, toWilaya: Int): Result<LdQuote> =
        call("GET", "/api/long-distance/quote?from_wilaya=$fromWilaya&to_wilaya=$toWilaya") { raw ->
            val o = JSONObject(raw)
            // A missing reference_price stays null instead of becoming 0.
            LdQuote(parseWilaya(o.optJSONObject("from_wilaya")), parseWilaya(o.optJSONObject("to_wilaya")), num(o, "reference_price"))
        }

    /** The trips the courier with this phone announced. */
    suspend fun trips(phone: String): Result<List<LdTrip>> = call("GET", "/api/long-distance/trips?phone=${enc(phone)}") { raw ->
        val a = JSONObject(raw).optJSONArray("trips") ?: JSONArray()
        (0 until a.length()).map { trip(a.getJSONObject(it)) }
    }

    /** Announces a trip built by [LdPayloads.trip]. */
    suspend fun createTrip(payload: JSONObject): Result<LdTrip> =
        call("POST", "/api/long-distance/trips", payload) { trip(JSONObject(it)) }

    /**
     * The body carries only the phone, identifying the courier who cancels.
     */
    suspend fun cancelTrip(tripId: Long, phone: String): Result<Unit> =
        call("POST", "/api/long-distance/trips/$tripId/cancel", JSONObject().put("phone", phone)) {}

    /** This courier's long-distance jobs. */
    suspend fun jobs(phone: String): Result<List<NetworkJob>> = call("GET", "/api/long-distance/jobs?phone=${enc(phone)}") { raw ->
        val a = JSONObject(raw).optJSONArray("jobs") ?: JSONArray()
        (0 until a.length()).map { parseNetworkJob(a.getJSONObject(it)) }
    }

    /**
     * Shared by offerJob and acceptJob. Times go out as ISO-8601 UTC through LdPayloads.isoUtc.
     * Null coordinates, times or acknowledgement leave their keys out, because org.json drops null
     * values. offerJob adds "amount" to this body.
     */
    private fun jobBody(phone: String, name: String, vehicleId: String, lat: Double?, lng: Double?,
                        departure: Long?, arrival: Long?, ack: LdTermsAck?) = JSONObject()
        .put("phone", phone).put("name", name).put("vehicle_type", vehicleId).put("lat", lat).put("lng", lng)
        .put("departure_at", departure?.let { LdPayloads.isoUtc(it) }).put("arrival_at", arrival?.let { LdPayloads.isoUtc(it) })
        .put("terms_version", ack?.version)

    /** Offers [amount] for a long-distance job, with the courier's departure and arrival (epoch ms). */
    suspend fun offerJob(
        id: Long, phone: String, name: String, vehicleId: String, amount: Double,
        departure: Long, arrival: Long, lat: Double?, lng: Double?, ack: LdTermsAck?,
    ): Result<MyOffer> = call(
        "POST", "/api/long-distance/jobs/$id/offer",
        jobBody(phone, name, vehicleId, lat, lng, departure, arrival, ack).put("amount", amount),
    ) { parseMyOffer(JSONObject(it))!! }

    /** Takes a long-distance job at its price; the answer is the job as now assigned. */
    suspend fun acceptJob(
        id: Long, phone: String, name: String, vehicleId: String, lat: Double?, lng: Double?,
        departure: Long?, arrival: Long?, ack: LdTermsAck?,
    ): Result<NetworkJob> = call(
        "POST", "/api/long-distance/jobs/$id/accept", jobBody(phone, name, vehicleId, lat, lng, departure, arrival, ack),
    ) { parseNetworkJob(JSONObject(it)) }
}
