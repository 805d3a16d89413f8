/*
 * The courier's earnings history from the server: the finished jobs and the totals of today, the
 * week and the month.
 */
package com.example.api

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

object CourierMoneyApi {
    /**
     * Reads null when the key is missing or holds JSON null, so an absent commission or net stays
     * apart from a real 0.0. A present value is read with optDouble.
     */
    private fun num(o: JSONObject, k: String) = if (o.isNull(k)) null else o.optDouble(k)

    /**
     * A missing period object gives null rather than zero totals. Inside a present one, count and
     * earned default to 0, while commission and net go through num and may stay null.
     */
    private fun totals(o: JSONObject?) = o?.let {
        CourierPeriodTotals(it.optInt("count", 0), it.optDouble("earned", 0.0), num(it, "commission"), num(it, "net"))
    }

    /**
     * The phone is URL-encoded so that characters such as a leading '+' reach the server intact
     * instead of being read as a space in the query.
     */
    suspend fun history(phone: String): Result<CourierHistoryAnswer> =
        ApiCalls.result("GET", "/api/courier/history?phone=${URLEncoder.encode(phone, "UTF-8")}") { raw ->
            val o = JSONObject(raw)
            // A missing "jobs" array reads as an empty list.
            val jobs = o.optJSONArray("jobs") ?: JSONArray()
            CourierHistoryAnswer(
                jobs = (0 until jobs.length()).map { i ->
                    val j = jobs.getJSONObject(i)
                    // Missing id reads as 0 and missing text fields as "". Only commission, net
                    // and cod_amount can be null; price falls back to 0.0.
                    CourierHistoryJob(
                        id = j.optLong("id"),
                        status = j.optString("status"),
                        pickupAddress = j.optString("pickup_address"),
                        dropoffAddress = j.optString("dropoff_address"),
                        price = j.optDouble("price", 0.0),
                        commission = num(j, "commission"),
                        net = num(j, "net"),
                        codAmount = num(j, "cod_amount"),
                        longDistance = j.optBoolean("long_distance", false),
                        at = j.optString("at"),
                    )
                },
                today = totals(o.optJSONObject("today")),
                week = totals(o.optJSONObject("week")),
                month = totals(o.optJSONObject("month")),
            )
        }
}
