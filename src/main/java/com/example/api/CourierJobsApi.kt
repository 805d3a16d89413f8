/*
 * The courier's job actions on the backend: confirming a delivery (whose answer may carry the
 * commission of that step, kept in StepCommissions) and the sender's rating of the courier; plus
 * the account verification record the courier screens show, and the ISO time parser the delivery
 * poll uses.
 */
package com.example.api

import com.example.data.model.Strikes
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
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
}
