/*
 * Turns backend HTTP answers and JSON payloads about deliveries into typed results. Poll responses
 * go through classifyDeliveryResponse, which parses 2xx bodies with parseBackendStatus and falls
 * back to isDeliveryGone for other codes. Track-link answers go through classifyTrackLinkResponse,
 * which reuses parseTrackLink and cleanTrackUrl on the same field the poll payload carries.
 * Unparseable or unexpected input never throws out of these classifiers; it ends as NoAnswer or a
 * null field.
 */
package com.example.api

import com.example.data.model.DeliveryRequest
import java.util.Locale
import org.json.JSONObject

/**
 * Parses a track-link payload. Tolerant of absent/null/blank `track_url`;
 * null when the key is missing.
 */
internal fun parseTrackLink(o: JSONObject?): TrackLinkField? {
    if (o == null || !o.has("track_url")) return null
    // A key that is present but holds JSON null yields a field with a null url, unlike a missing
    // key, so the caller can tell a cleared link from one that was not sent.
    val raw = if (o.isNull("track_url")) null else o.optString("track_url")
    return TrackLinkField(cleanTrackUrl(raw))
}

internal fun cleanTrackUrl(raw: String?): String? {
    val url = raw?.trim().orEmpty()
    if (url.isEmpty() || url.length > 500) return null
    // Whitespace left after trimming sits inside the URL, so such a value is rejected rather than
    // repaired.
    if (url.any { it.isWhitespace() }) return null
    val lower = url.lowercase(Locale.ROOT)
    return url.takeIf { lower.startsWith("https://") || lower.startsWith("http://") }
}

/** Detail the backend sends with a 404 for a missing delivery. */
const val DELIVERY_NOT_FOUND = "Delivery not found"

/**
 * Classifies one /track-link HTTP answer: a 2xx with a usable `track_url` →
 * [TrackLinkAnswer.Link], an absent route → [TrackLinkAnswer.Unsupported], a
 * 4xx with a `detail` → [TrackLinkAnswer.Refused], anything else →
 * [TrackLinkAnswer.NoAnswer].
 */
internal fun classifyTrackLinkResponse(code: Int, body: String?): TrackLinkAnswer {
    // An empty or non-JSON body makes the JSONObject constructor throw, so detail becomes null; a
    // blank detail is treated the same way.
    val detail = runCatching { JSONObject(body ?: "").optString("detail") }
        .getOrNull()?.takeIf { it.isNotBlank() }
    // Branch order matters: the route-absent and 429 checks come before the generic 4xx rule, so a
    // 404 "Not Found" or a 429 with a detail is never Refused, while a 404 carrying
    // DELIVERY_NOT_FOUND does become Refused(404, detail).
    return when {
        code in 200..299 -> {
            val link = parseTrackLink(runCatching { JSONObject(body ?: "") }.getOrNull())?.url
            // A 2xx whose track_url is missing, null or rejected by cleanTrackUrl carries no link,
            // so it counts as no signal rather than a refusal.
            if (link != null) TrackLinkAnswer.Link(link) else TrackLinkAnswer.NoAnswer
        }
        // 405, or a 404 with the framework's "Not Found" detail: the route is absent.
        code == 405 || (code == 404 && detail == "Not Found") -> TrackLinkAnswer.Unsupported
        // Rate limited: no signal.
        code == 429 -> TrackLinkAnswer.NoAnswer
        // A 4xx with a detail is a refusal.
        code in 400..499 && detail != null -> TrackLinkAnswer.Refused(code, detail)
        // Anything else: no signal.
        else -> TrackLinkAnswer.NoAnswer
    }
}

/**
 * Whether a poll response definitively says the delivery is gone:
 *
 *  - any 410;
 *  - a 404 whose `detail` is [DELIVERY_NOT_FOUND].
 */
internal fun isDeliveryGone(code: Int, body: String?): Boolean {
    if (code == 410) return true
    if (code != 404) return false
    // A 404 with another detail, no detail or an unparseable body is not treated as gone.
    val detail = runCatching { JSONObject(body ?: "").optString("detail") }.getOrNull()
    return detail == DELIVERY_NOT_FOUND
}

/**
 * Classifies one poll response: a parseable 2xx body is [DeliveryLookup.Found],
 * or [DeliveryLookup.Gone] when it is flagged deleted; a gone response (see
 * [isDeliveryGone]) is [DeliveryLookup.Gone]; everything else is
 * [DeliveryLookup.NoAnswer].
 */
internal fun classifyDeliveryResponse(code: Int, body: String?): DeliveryLookup {
    if (code in 200..299) {
        // A 2xx body that fails to parse is NoAnswer, never Gone; a parsed body with deleted set
        // is Gone rather than Found.
        val status = runCatching { parseBackendStatus(JSONObject(body ?: "")) }.getOrNull()
        return if (status != null) {
            if (status.deleted) DeliveryLookup.Gone else DeliveryLookup.Found(status)
        } else {
            DeliveryLookup.NoAnswer
        }
    }
    return if (isDeliveryGone(code, body)) DeliveryLookup.Gone else DeliveryLookup.NoAnswer
}

/** Extract the tolerant optional fields from one polled payload. */
internal fun parseBackendStatus(o: JSONObject): BackendDeliveryStatus = BackendDeliveryStatus(
    status = o.optString("status", "PENDING"),
    assignedCourier = o.optString("assigned_courier").takeIf { it.isNotBlank() && it != "null" },
    courierLat = if (o.isNull("courier_lat")) null else o.optDouble("courier_lat"),
    courierLng = if (o.isNull("courier_lng")) null else o.optDouble("courier_lng"),
    courierRating = if (o.isNull("courier_rating")) null else o.optDouble("courier_rating"),
    price = if (o.isNull("price") || !o.has("price")) null else o.optDouble("price"),
    etaMinutes = if (o.isNull("eta_minutes") || !o.has("eta_minutes")) null else o.optInt("eta_minutes"),
    // Epoch ms of the pickup, parsed from its ISO-8601 string; 0 when absent.
    pickedUpAtMs = o.optString("picked_up_at")
        .takeIf { it.isNotBlank() && it != "null" }
        ?.let { CourierJobsApi.parseIsoMillis(it) } ?: 0L,
    deliveryMinutes = if (o.isNull("delivery_minutes") || !o.has("delivery_minutes")) null else o.optInt("delivery_minutes"),
    timing = o.optString("timing").takeIf { it == "on_time" || it == "late" },
    // Whether the polled courier is the signed-in one, and the recipient,
    // sanitized through cleanRecipient.
    courierIsYou = if (o.has("courier_is_you") && !o.isNull("courier_is_you")) o.optBoolean("courier_is_you") else null,
    recipientName = cleanRecipient(o.optString("recipient_name")),
    recipientPhone = cleanRecipient(o.optString("recipient_phone")),
    // An absent key reads as false.
    deleted = o.optBoolean("deleted", false),
    commission = parseCourierCommission(o),
    trackLink = parseTrackLink(o),
    // The recipient/pickup extras are parsed by DeliveryExtras from the same payload.
    extras = DeliveryExtras.parse(o),
)

/**
 * The sender's phone, trimmed, to check a job's numbers against — only on a
 * sender-owned order ([isSenderOrder]); null otherwise or when blank.
 */
internal fun senderLookupPhone(isSenderOrder: Boolean, senderPhone: String?): String? =
    senderPhone?.trim()?.takeIf { isSenderOrder && it.isNotBlank() }

/**
 * Fills the job's recipient name/phone from one backend reading, only where
 * the job's own value is missing (rejected by [cleanRecipient]) and the
 * backend has one. `null` when there is nothing to add.
 */
internal fun DeliveryRequest.recipientFilledFrom(backend: BackendDeliveryStatus): DeliveryRequest? {
    // Each field is filled independently: a job whose name passes cleanRecipient but whose phone
    // does not gets only the backend phone, and its own name stays.
    val name = if (backend.recipientName != null &&
        cleanRecipient(this.recipientName) == null
    ) backend.recipientName else null
    val phone = if (backend.recipientPhone != null &&
        cleanRecipient(this.recipientPhone) == null
    ) backend.recipientPhone else null
    // Returning null when both fields are kept lets the caller skip an unchanged copy.
    if (name == null && phone == null) return null
    return copy(
        recipientName = name ?: this.recipientName,
        recipientPhone = phone ?: this.recipientPhone,
    )
}

/**
 * Polls the backend about one delivery: its status for the courier, a lookup by id and phone for
 * the sender, and the customer tracking link. The answers go through the classifiers above.
 */
object DeliveryReportApi {
    private fun q(phone: String) = java.net.URLEncoder.encode(phone.trim(), "UTF-8")

    /** The delivery's current state; null when there is no usable answer or it is gone. */
    suspend fun status(id: Long): BackendDeliveryStatus? =
        (runCatching { ApiCalls.exchange("GET", "/api/deliveries/$id") }.getOrNull()
            ?.let { (code, body) -> classifyDeliveryResponse(code, body) } as? DeliveryLookup.Found)?.status

    suspend fun lookup(id: Long, phone: String): DeliveryLookup =
        runCatching { ApiCalls.exchange("GET", "/api/deliveries/$id?phone=${q(phone)}") }.getOrNull()
            ?.let { (code, body) -> classifyDeliveryResponse(code, body) } ?: DeliveryLookup.NoAnswer

    /** The classified track-link answer; null when the server could not be reached. */
    suspend fun trackLink(id: Long, phone: String): TrackLinkAnswer? =
        runCatching { ApiCalls.exchange("GET", "/api/deliveries/$id/track-link?phone=${q(phone)}") }.getOrNull()
            ?.let { (code, body) -> classifyTrackLinkResponse(code, body) }
}
