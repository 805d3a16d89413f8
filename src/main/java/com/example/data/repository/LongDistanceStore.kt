/*
 * Keeps data for the long-distance flow on the device in one private SharedPreferences file. Each
 * value's key is a prefix plus the backend request id. Codes are read and written per id, while
 * allCodes and outcomes rebuild their maps by scanning every stored key. The cached wilayas JSON
 * and its version sit under fixed keys. Every write uses apply, which updates the in-memory values
 * at once and saves them to disk in the background.
 */
package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences

import com.example.api.LdCodes

/** Local-only persistence for the long-distance flow, keyed by the backend
 *  request id. */
class LongDistanceStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("delivro_long_distance", Context.MODE_PRIVATE)

    /** Stored pickup/delivery codes for a backend request, or null if none held. */
    fun codes(backendId: Long): LdCodes? {
        val p = prefs.getString("pickup_$backendId", null)
        val d = prefs.getString("delivery_$backendId", null)
        // A record holding only one of the two codes still returns an LdCodes with the other side
        // null. The result is null only when neither key exists.
        return if (p != null || d != null) LdCodes(p, d) else null
    }

    fun saveCodes(backendId: Long, codes: LdCodes) {
        prefs.edit().apply {
            // A null side is skipped rather than removed, so a stored code stays in place. Saving
            // (null, "B") over an existing ("A", null) leaves ("A", "B").
            codes.pickup?.let { putString("pickup_$backendId", it) }
            codes.delivery?.let { putString("delivery_$backendId", it) }
        }.apply()
    }

    /** Every backend id we hold codes for, with the codes. */
    fun allCodes(): Map<Long, LdCodes> {
        // An id with both keys is collected twice and merged by toSet. Keys whose suffix is not a
        // number are dropped by toLongOrNull.
        val ids = prefs.all.keys.mapNotNull { key ->
            when {
                key.startsWith("pickup_") -> key.removePrefix("pickup_").toLongOrNull()
                key.startsWith("delivery_") -> key.removePrefix("delivery_").toLongOrNull()
                else -> null
            }
        }.toSet()
        return ids.mapNotNull { id -> codes(id)?.let { id to it } }.toMap()
    }

    fun saveOutcome(backendId: Long, outcome: String) {
        prefs.edit().putString("outcome_$backendId", outcome).apply()
    }

    fun outcomes(): Map<Long, String> {
        return prefs.all.entries.mapNotNull { (key, value) ->
            if (key.startsWith("outcome_") && value is String) {
                // Only String values count. An outcome_ key with a non-numeric suffix is dropped.
                key.removePrefix("outcome_").toLongOrNull()?.let { it to value }
            } else null
        }.toMap()
    }

    /** Cached wilayas JSON and its version. */
    fun wilayasJson(): String? = prefs.getString("wilayas_json", null)
    fun wilayasVersion(): String? = prefs.getString("wilayas_version", null)
    fun saveWilayas(json: String, version: String?) {
        // Passing a null version to putString removes the stored version key.
        prefs.edit().putString("wilayas_json", json).putString("wilayas_version", version).apply()
    }
}
