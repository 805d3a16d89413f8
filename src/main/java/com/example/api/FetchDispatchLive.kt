/*
 * Loads the live dispatch board for the admin view: pending parcels, each with an optional
 * suggested courier, and the couriers currently online. The call runs on the IO dispatcher, parses
 * both arrays from one JSON reply and wraps them in AdminDispatchLive. Any HTTP, network or parse
 * problem is reported as a Result failure.
 */
package com.example.api

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

 suspend fun getDispatchLive(token: String): Result<AdminDispatchLive> =
    withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("${AdminApi.base()}/api/admin/dispatch/live")
                .header("Authorization", "Bearer $token")
                .build()

            AdminApi.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // A non-2xx status returns early with the code in the message, for example
                    // "Failed (401)", and the use block still closes the response.
                    return@withContext Result.failure(Exception("Failed (${response.code})"))
                }
                val root = JSONObject(response.body?.string() ?: "")

                // A missing array becomes an empty JSONArray instead of an error, so a reply
                // without "pending" yields an empty pendingList.
                val pending = root.optJSONArray("pending") ?: JSONArray()
                val pendingList = (0 until pending.length()).map { i ->
                    val item = pending.getJSONObject(i)
                    // When suggested_courier is absent, all four suggested fields stay null. The
                    // distance is also null when the key holds JSON null, because optDouble would
                    // otherwise return NaN.
                    val suggested = item.optJSONObject("suggested_courier")
                    AdminDispatchPending(
                        id = item.optLong("id"),
                        parcelType = item.optString("parcel_type", "PARCEL"),
                        senderName = item.optString("sender_name", "Expéditeur"),
                        pickupAddress = item.optString("pickup_address", "—"),
                        dropoffAddress = item.optString("dropoff_address", "—"),
                        priceDa = item.optDouble("price", 0.0),
                        waitMin = item.optInt("wait_min", 0),
                        suggestedCourierId = suggested?.optLong("courier_id"),
                        suggestedCourierName = suggested?.optString("name"),
                        suggestedVehicle = suggested?.optString("vehicle_type"),
                        suggestedKm = if (suggested != null && !suggested.isNull("distance_km"))
                            suggested.optDouble("distance_km") else null,
                    )
                }

                // Defaults fill any missing courier field, so an entry with only courier_id still
                // produces an AdminOnlineCourier that is not busy.
                val couriers = root.optJSONArray("online_couriers") ?: JSONArray()
                val courierList = (0 until couriers.length()).map { i ->
                    val c = couriers.getJSONObject(i)
                    AdminOnlineCourier(
                        courierId = c.optLong("courier_id"),
                        name = c.optString("name", "Livreur"),
                        phone = c.optString("phone", ""),
                        vehicleType = c.optString("vehicle_type", "Motorcycle"),
                        busy = c.optBoolean("busy", false),
                    )
                }

                Result.success(
                    AdminDispatchLive(pending = pendingList, onlineCouriers = courierList)
                )
            }
        } catch (e: Exception) {
            // Parse errors from getJSONObject or the constructor land here too, so one malformed
            // item fails the whole load with this message.
            Result.failure(Exception("Cannot reach server"))
        }
    }
