/*
 * The values of the long-distance (inter-wilaya) flow: what a booking sends and gets back, the
 * terms reminder and its acknowledgement, the rules and the reference quote, a located point and
 * a courier's announced trip.
 */
package com.example.api

import org.json.JSONObject

/** The two secret codes of a booking: shown at pickup and at delivery. */
data class LdCodes(val pickup: String?, val delivery: String?)

/** Route facts of a long-distance job. */
data class LdInfo(val fromWilaya: Wilaya? = null, val toWilaya: Wilaya? = null, val roadKm: Double? = null) {
    /** "From → To" in the given language; null when a wilaya is unknown. */
    fun route(lang: String): String? =
        if (fromWilaya == null || toWilaya == null) null else "${fromWilaya.name(lang)} → ${toWilaya.name(lang)}"

    companion object {
        /** `{from_wilaya, to_wilaya, road_km}`; null when absent. */
        fun parse(o: JSONObject?): LdInfo? = o?.let {
            LdInfo(
                parseWilaya(it.optJSONObject("from_wilaya")),
                parseWilaya(it.optJSONObject("to_wilaya")),
                if (it.isNull("road_km")) null else it.optDouble("road_km"),
            )
        }
    }
}

/** Acknowledgement of the terms reminder of this [version], sent with a booking or an offer. */
data class LdTermsAck(val version: String)

/** The terms reminder ("rappel") shown before a long-distance booking or job. */
data class LdRappel(val version: String, val title: String, val points: List<String>) {
    fun ack(): LdTermsAck = LdTermsAck(version)
}

/** Whether long distance is open, and how long a courier's offer lives (minutes). */
data class LdRules(val enabled: Boolean, val offerTtlMin: Int?)

/** Reference price between two wilayas. */
data class LdQuote(val fromWilaya: Wilaya?, val toWilaya: Wilaya?, val referencePrice: Double?)

/** The wilaya and, when known, the commune of a point. */
data class LdLocation(val wilaya: Wilaya, val commune: Commune?)

/** A trip a courier announced between two wilayas. */
data class LdTrip(
    val id: Long,
    val fromWilaya: Int,
    val toWilaya: Int,
    val departureAt: String,
    val capacity: Int,
    val used: Int,
    val status: String,
    val note: String?,
)

/** What the sender's long-distance form books. */
data class LdBookingInput(
    val senderPhone: String,
    val senderName: String,
    val recipientName: String,
    val recipientPhone: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val fromWilaya: Int,
    val toWilaya: Int,
    val parcelType: String,
    val price: Double?,
    val pickupLat: Double? = null,
    val pickupLng: Double? = null,
    val dropoffLat: Double? = null,
    val dropoffLng: Double? = null,
    val weightKg: Double? = null,
    val codAmount: Double? = null,
    val pickupPin: String = "",
    val entryPin: String = "",
    val clientRef: String? = null,
    val ack: LdTermsAck? = null,
)

/** A booking the server accepted: its id, codes, route facts and tracking link. */
data class LdBooking(val id: Long, val codes: LdCodes, val info: LdInfo?, val trackLink: TrackLinkField?)
