/*
 * Fetches the admin pending-work summary for a given number of days and builds an
 * AdminPendingSummary from five JSON arrays. Two arrays are turned into item lists, and the other
 * three are only counted. Parsing happens inside the response's use block on the IO dispatcher. A
 * malformed reply therefore also ends as "Cannot reach server" rather than a coded failure.
 */
package com.example.api

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

suspend fun AdminApi.getATraiter(jours: Int, token: String): Result<AdminPendingSummary> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("${base()}/api/admin/a-traiter?jours=$jours")
                .header("Authorization", "Bearer $token")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext Result.failure(Exception("Failed (${response.code})"))
                val bodyString = response.body?.string()
                
                // An absent body becomes an empty string, which JSONObject rejects, so the request
                // ends in the catch below.
                val json = JSONObject(bodyString ?: "")
                
                // Missing arrays default to empty ones, so absent sections give empty lists or
                // zero counts rather than errors.
                val vehiculesArray = json.optJSONArray("vehicules") ?: JSONArray()
                val vehicules = (0 until vehiculesArray.length()).map { i ->
                    val obj = vehiculesArray.getJSONObject(i)
                    PendingVehicleItem(
                        id = obj.getLong("id"),
                        fullName = obj.optString("full_name"),
                        phone = obj.optString("phone"),
                        role = obj.optString("role", "COURIER"),
                        currentVehicle = obj.optString("vehicle_type"),
                        pendingVehicle = obj.optString("pending_vehicle_type")
                    )
                }
                
                val demandesArray = json.optJSONArray("demandes_livreur") ?: JSONArray()
                val demandes = (0 until demandesArray.length()).map { i ->
                    val obj = demandesArray.getJSONObject(i)
                    PendingCourierRequestItem(
                        id = obj.getLong("id"),
                        fullName = obj.optString("full_name"),
                        phone = obj.optString("phone"),
                        pendingVehicle = obj.optString("pending_vehicle_type").takeIf { it.isNotBlank() && it != "null" }
                    )
                }

                val closedArray = json.optJSONArray("commandes_fermees") ?: JSONArray()
                val blockedArray = json.optJSONArray("courses_bloquees") ?: JSONArray()
                val hubsArray = json.optJSONArray("hubs") ?: JSONArray()

                Result.success(
                    AdminPendingSummary(
                        vehicles = vehicules,
                        courierRequests = demandes,
                        closedOrdersCount = closedArray.length(),
                        blockedJobsCount = blockedArray.length(),
                        hubAlertsCount = hubsArray.length()
                    )
                )
            }
        } catch (e: Exception) {
            Result.failure(Exception("Cannot reach server"))
        }
    }
