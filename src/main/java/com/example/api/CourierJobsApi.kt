/*
 * The courier's job actions on the backend: the open feed and the courier's own jobs, taking a job
 * or offering a price for it, confirming a delivery (whose answer may carry the commission of that
 * step, kept in StepCommissions), the sender's rating of the courier and a late referral code;
 * plus the account verification record the courier screens show, and the ISO time parser the
 * delivery poll uses.
 */
package com.example.api

import com.example.data.model.Strikes
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

object CourierJobsApi {

    /**
     * A courier account's verification record. [status] is e.g. "NOT_FOUND", "PENDING_REVIEW",
     * "APPROVED" or "REJECTED"; [referralLateUntilMs] ends the window for entering a referral code
     * after sign-up.
     */
    data class VerifyInfo(
        val status: String,
        val role: String,
        val verified: Boolean,
        val testAccount: Boolean,
        val pushPaused: Boolean,
        val balanceDue: Double,
        val account: CourierAccount?,
        val strikes: Strikes?,
        val referralLateUntilMs: Long? = null,
    ) {
        fun offersLateReferral(nowMs: Long): Boolean = referralLateUntilMs != null && nowMs < referralLateUntilMs
    }

    private val ISO = Regex("""^(\d{4}-\d{2}-\d{2})[T ](\d{2}:\d{2}:\d{2})(\.\d+)?(Z|[+-]\d{2}:?\d{2})?$""")

    /** Epoch ms of an ISO-8601 time; without a zone it is read as UTC. Null when unreadable. */
    fun parseIsoMillis(iso: String): Long? {
        val m = ISO.matchEntire(iso.trim()) ?: return null
        val (day, time, fraction, zone) = m.destructured
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val base = runCatching { fmt.parse("$day $time")?.time }.getOrNull() ?: return null
        val ms = if (fraction.isEmpty()) 0L else fraction.drop(1).padEnd(3, '0').take(3).toLong()
        val offsetMin = if (zone.isEmpty() || zone == "Z") 0 else {
            val digits = zone.drop(1).replace(":", "")
            val minutes = digits.take(2).toInt() * 60 + digits.drop(2).toInt()
            if (zone[0] == '-') -minutes else minutes
        }
        return base + ms - offsetMin * 60_000L
    }

    /** Confirms the delivery as done by the courier with this phone. */
    suspend fun complete(id: Long, phone: String?): Result<Unit> =
        ApiCalls.result("POST", "/api/courier/jobs/$id/complete", JSONObject().put("phone", phone.orEmpty())) { text ->
            runCatching { parseCourierCommission(JSONObject(text)) }.getOrNull()?.let { StepCommissions.put(id, it) }
        }

    /** The sender's rating (1..5) of the courier of a delivery. */
    suspend fun rateCourier(id: Long, rating: Int): Result<Unit> =
        ApiCalls.result("POST", "/api/deliveries/$id/rating", JSONObject().put("rating", rating)) {}

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun jobs(raw: String): List<NetworkJob> {
        val a = JSONObject(raw).optJSONArray("jobs") ?: JSONArray()
        return (0 until a.length()).map { parseNetworkJob(a.getJSONObject(it)) }
    }

    /** Open jobs around the courier's point (when known). */
    suspend fun feed(phone: String, lat: Double?, lng: Double?): Result<List<NetworkJob>> =
        ApiCalls.result("GET", "/api/courier/jobs?phone=${enc(phone)}" + (if (lat != null && lng != null) "&lat=$lat&lng=$lng" else ""), read = ::jobs)

    /** The jobs assigned to this courier and not finished yet. */
    suspend fun active(phone: String): Result<List<NetworkJob>> =
        ApiCalls.result("GET", "/api/courier/jobs/active?phone=${enc(phone)}", read = ::jobs)

    /** Takes the job at its price; the answer is the job as now assigned. */
    suspend fun accept(id: Long, phone: String, name: String, vehicleId: String, lat: Double?, lng: Double?): Result<NetworkJob> =
        ApiCalls.result(
            "POST", "/api/courier/jobs/$id/accept",
            JSONObject().put("phone", phone).put("name", name).put("vehicle_type", vehicleId).put("lat", lat).put("lng", lng),
        ) { parseNetworkJob(JSONObject(it)) }

    /** Offers [amount] for a negotiable job. */
    suspend fun offer(
        id: Long, phone: String, name: String, vehicleId: String, amount: Double, lat: Double?, lng: Double?,
    ): Result<MyOffer> = ApiCalls.result(
        "POST", "/api/courier/jobs/$id/offer",
        JSONObject().put("phone", phone).put("name", name).put("vehicle_type", vehicleId)
            .put("amount", amount).put("lat", lat).put("lng", lng),
    ) { parseMyOffer(JSONObject(it))!! }

    /**
     * Sends a referral code after sign-up. A route the server lacks (405, 404 "Not Found") is
     * Unsupported; another refusal, or an answer with `accepted` false, is Refused with its reason.
     */
    suspend fun lateReferral(phone: String, code: String): ReferralAnswer {
        val (status, body) = runCatching {
            ApiCalls.exchange("POST", "/api/courier/referral", JSONObject().put("phone", phone).put("code", code.trim()))
        }.getOrElse { return ReferralAnswer.NoAnswer }
        val o = runCatching { JSONObject(body) }.getOrNull()
        fun text(k: String) = o?.optString(k)?.takeIf { it.isNotBlank() && it != "null" }
        return when {
            status in 200..299 && o == null -> ReferralAnswer.NoAnswer
            status in 200..299 && o!!.optBoolean("accepted", false) ->
                ReferralAnswer.Accepted(text("referrer_name"), o.optBoolean("credited", false), text("message"))
            status in 200..299 -> ReferralAnswer.Refused(text("message") ?: text("detail"))
            status == 405 || (status == 404 && text("detail") == "Not Found") -> ReferralAnswer.Unsupported
            status in 400..499 -> ReferralAnswer.Refused(text("detail"))
            else -> ReferralAnswer.NoAnswer
        }
    }
}
