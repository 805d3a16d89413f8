/*
 * JSON bodies of the long-distance calls that the screens assemble before sending.
 */
package com.example.api

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

object LdPayloads {
    /** A courier's announced trip; [departure] is epoch ms, sent as ISO-8601 UTC. */
    fun trip(
        phone: String, name: String, vehicleId: String, fromWilaya: Int, toWilaya: Int,
        departure: Long, capacity: Int, note: String,
    ): JSONObject {
        return JSONObject()
            .put("phone", phone).put("name", name).put("vehicle_type", vehicleId)
            .put("from_wilaya", fromWilaya).put("to_wilaya", toWilaya)
            .put("departure_at", isoUtc(departure)).put("capacity", capacity).put("note", note)
    }

    /** Epoch ms as ISO-8601 UTC, e.g. `2025-01-31T10:00:00Z`. */
    internal fun isoUtc(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))
}
