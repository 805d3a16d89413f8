/*
 * Loads publicly announced trips off the main thread and converts each JSON entry into a
 * PublicAnnouncedTrip. Exceptions from the call, a non-2xx status or malformed JSON all end up as
 * a failed Result.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Voyages annonces (GET /api/public/announced-trips).
 * Liste vide si la reponse n'a pas de tableau "trips".
 */
suspend fun publicAnnouncedTrips(): Result<List<PublicAnnouncedTrip>> = withContext(Dispatchers.IO) {
    runCatching {
        val req = GrowthApi.req("/api/public/announced-trips").get().build()
        GrowthApi.client.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) error("HTTP ${resp.code}")
            val raw = JSONObject(body).optJSONArray("trips") ?: return@use emptyList()
            buildList {
                for (i in 0 until raw.length()) {
                    val t = raw.getJSONObject(i)
                    // Missing fields fall back to fixed defaults, so a trip with no counts reads
                    // as capacity 1, used 0 and remaining 1. The remaining value is taken as sent
                    // and is never computed from capacity minus used. A note that is blank, or
                    // JSON null (which optString returns as the text "null"), becomes null.
                    add(
                        PublicAnnouncedTrip(
                            id = t.optLong("id"),
                            fromWilaya = t.optInt("from_wilaya"),
                            fromName = t.optString("from_name"),
                            toWilaya = t.optInt("to_wilaya"),
                            toName = t.optString("to_name"),
                            departureAt = t.optString("departure_at"),
                            capacity = t.optInt("capacity", 1),
                            used = t.optInt("used", 0),
                            remaining = t.optInt("remaining", 1),
                            vehicleType = t.optString("vehicle_type", "Car"),
                            courierName = t.optString("courier_name", "Livreur"),
                            note = t.optString("note")
                                .takeIf { it.isNotBlank() && it != "null" },
                        )
                    )
                }
            }
        }
    }
}
