/*
 * Fetches the admin list of couriers over HTTP and turns the JSON array reply into AdminCourier
 * objects, each with its own list of announced trips. The suspend function moves the blocking
 * OkHttp call onto the IO dispatcher, sends the token as a bearer header, and returns a Result
 * instead of throwing. A non-success status becomes a failure that carries the HTTP code, while
 * any exception, including malformed JSON or a missing id, becomes one generic failure. Most
 * fields are read with org.json opt accessors and defaults, so an absent key gives a fallback
 * value rather than an error.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun listCouriers(token: String): Result<List<AdminCourier>> = withContext(Dispatchers.IO) {
    try {
        val req = Request.Builder()
            .url("${AdminApi.base()}/api/admin/couriers")
            .header("Authorization", "Bearer $token")
            .build()
        // use closes the response once either branch returns, so the body is released on both
        // success and failure.
        AdminApi.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                // The error body is never read; the message only holds the status, for example
                // "Failed (401)".
                Result.failure(Exception("Failed (${resp.code})"))
            } else {
                // A missing body becomes an empty string, which JSONArray rejects with a
                // JSONException; the catch below reports that as "Cannot reach server". The reply
                // must be a top-level array, not an object.
                val arr = JSONArray(resp.body?.string() ?: "")
                // Builds one courier per element, in server order; getJSONObject throws on a
                // non-object element, which fails the whole call.
                val list = (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // Blank values and the literal "null" count as absent
                    fun optStr(k: String): String? {
                        // optString gives "" for a missing key, and for an explicit JSON null it
                        // gives the text "null", which is why that string is checked here.
                        val v = o.optString(k)
                        return if (v.isNullOrBlank() || v == "null") null else v
                    }
                    // isNull is true for both a missing key and an explicit null, so either case
                    // gives null instead of the NaN that optDouble would return.
                    fun optDbl(k: String): Double? =
                        if (o.isNull(k)) null else o.optDouble(k)
                    // When connexion is absent, the three connexion strings are null and the
                    // device count falls back to 0.
                    val conn = o.optJSONObject("connexion")
                    // Only id uses a throwing getter, so a record without a numeric id fails the
                    // entire list. Every other field falls back to a default.
                    AdminCourier(
                        id = o.getLong("id"),
                        fullName = o.optString("full_name"),
                        phone = o.optString("phone"),
                        vehicleType = o.optString("vehicle_type"),
                        status = o.optString("status"),
                        backgroundChecked = o.optBoolean("background_checked"),
                        role = o.optString("role", "COURIER"),
                        balanceDue = o.optDouble("balance_due", 0.0),
                        totalSettled = o.optDouble("total_settled", 0.0),
                        commissionPct = optDbl("commission_pct"),
                        commissionFixed = optDbl("commission_fixed"),
                        categoryId = if (o.isNull("category_id")) null else o.optLong("category_id"),
                        autoSuspended = o.optBoolean("auto_suspended", false),
                        senderBadge = optStr("sender_badge"),
                        rating = optDbl("rating"),
                        pendingVehicleType = optStr("pending_vehicle_type"),
                        pendingVehicleAt = optStr("pending_vehicle_at"),
                        courierRequest = optStr("courier_request"),
                        courierRequestAt = optStr("courier_request_at"),
                        ventoStore = optStr("vento_store"),
                        createdAt = optStr("created_at") ?: "",
                        referralCode = optStr("referral_code"),
                        referredByName = optStr("referred_by_name"),
                        invited = o.optInt("invited", 0),
                        referralCreditGiven = o.optBoolean("referral_credit_given", false),
                        termsVersion = if (o.isNull("terms_version")) null else o.optInt("terms_version"),
                        blockedUntil = optStr("blocked_until"),
                        pushPaused = o.optBoolean("push_paused", false),
                        pushPausedBulk = o.optBoolean("push_paused_bulk", false),
                        notifyRadiusKm = optDbl("notify_radius_km"),
                        connexionEtat = conn?.let { c -> c.optString("etat").takeIf { it.isNotBlank() && it != "null" } },
                        connexionVuLe = conn?.let { c -> c.optString("vu_le").takeIf { it.isNotBlank() && it != "null" } },
                        connexionAppVersion = conn?.let { c -> c.optString("app_version").takeIf { it.isNotBlank() && it != "null" } },
                        connexionAppareils = conn?.let { c -> c.optInt("appareils", 0) } ?: 0,
                        pairingState = optStr("pairing_state"),
                        paired = o.optBoolean("paired", false),
                        pairedLabel = optStr("paired_label"),
                        pairedStore = optStr("paired_store"),
                        pairedVersion = optStr("paired_version"),
                        isTestAccount = o.optBoolean("test_account", false),
                        isAdmin = o.optBoolean("is_admin", false),
                        ratingCount = o.optInt("rating_count", 0),
                        withdrawalsCount = o.optInt("withdrawals", 0),
                        hasIdPhoto = o.optBoolean("has_id_photo", false),
                        hasIdNumber = o.optBoolean("has_id_number", false),
                        welcomeCreditGiven = o.optBoolean("welcome_credit_given", false),
                        lang = optStr("lang"),
                        typePrefs = optStr("type_prefs"),
                        deliveredCount = o.optInt("delivered_count", 0),
                        todayDelivered = o.optInt("today_delivered", 0),
                        activeDeliveries = (0 until (o.optJSONArray("active_deliveries")?.length() ?: 0)).map {
                            // The array is fetched again for each index. The range is empty when
                            // the array is absent, so !! only runs when it exists. Non-numeric
                            // entries become 0.
                            o.optJSONArray("active_deliveries")!!.optLong(it)
                        },
                        totalEarned = o.optDouble("total_earned_da", 0.0),
                        lastDeliveryAt = optStr("last_delivery_at"),
                        senderSentTotal = o.optInt("sent_total", 0),
                        senderSentDelivered = o.optInt("sent_delivered", 0),
                        senderSentCancelled = o.optInt("sent_cancelled", 0),
                        senderSentActive = o.optInt("sent_active", 0),
                        senderSentVolume = o.optDouble("sent_volume_da", 0.0),
                        senderSentCod = o.optDouble("sent_cod_da", 0.0),
                        senderSentLastAt = optStr("last_sent_at"),
                        address = optStr("address"),
                        announcedTrips = run {
                            // This local arr shadows the outer response array only inside this run
                            // block.
                            val arr = o.optJSONArray("announced_trips")
                            (0 until (arr?.length() ?: 0)).mapNotNull { i ->
                                val t = arr?.optJSONObject(i) ?: return@mapNotNull null
                                // Entries that are not objects are dropped by mapNotNull. A blank
                                // name falls back to "W" plus the wilaya number, so from_wilaya 16
                                // with no from_name gives "W16". Capacity defaults to 1 and status
                                // defaults to "OPEN".
                                AdminAnnouncedTrip(
                                    id = t.optLong("id", 0),
                                    fromWilaya = t.optInt("from_wilaya", 0),
                                    fromName = t.optString("from_name", "").ifBlank { "W" + t.optInt("from_wilaya", 0) },
                                    toWilaya = t.optInt("to_wilaya", 0),
                                    toName = t.optString("to_name", "").ifBlank { "W" + t.optInt("to_wilaya", 0) },
                                    departureAt = t.optString("departure_at", ""),
                                    capacity = t.optInt("capacity", 1),
                                    used = t.optInt("used", 0),
                                    vehicleType = t.optString("vehicle_type", "").takeIf { v -> v.isNotBlank() && v != "null" },
                                    status = t.optString("status", "OPEN"),
                                    note = t.optString("note", "").takeIf { v -> v.isNotBlank() && v != "null" },
                                )
                            }
                        },
                    )
                }
                // The list is empty when the server returns [].
                Result.success(list)
            }
        }
    } catch (e: Exception) {
        // The original exception is discarded, so to the caller a timeout, a parse error and a
        // missing id all look the same.
        Result.failure(Exception("Cannot reach server"))
    }
}
