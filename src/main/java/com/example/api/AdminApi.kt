/*
 * The admin back-office client. Its base, client and JSON type serve the admin calls in the other
 * api files; the members here are the account, delivery, hub, push and dispatch actions of the
 * admin screens. Every call sends the token as a bearer header, runs on the IO dispatcher and ends
 * in "Failed (<code>)" for a refused request or "Cannot reach server" for any exception.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object AdminApi {
    val client: OkHttpClient = ApiHttp.builder().build()
    val jsonType: MediaType = "application/json; charset=utf-8".toMediaType()

    /** The configured API origin ([ApiConfig.base]). */
    fun base(): String = ApiConfig.base

    /** POST a JSON body (or an empty one) to an admin path and read the reply with [read]. */
    private suspend fun <T> post(path: String, token: String, body: JSONObject?, read: (String) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .url("${base()}$path")
                    .header("Authorization", "Bearer $token")
                    .post(body?.toString()?.toRequestBody(jsonType) ?: "".toRequestBody(null))
                    .build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) Result.failure(Exception("Failed (${response.code})"))
                    else Result.success(read(response.body?.string().orEmpty()))
                }
            } catch (e: Exception) {
                Result.failure(Exception("Cannot reach server"))
            }
        }

    /** [action] is "approve" or "reject". */
    suspend fun setCourierStatus(token: String, courierId: Long, action: String): Result<Unit> =
        postEmpty("${base()}/api/admin/couriers/$courierId/$action", token)

    suspend fun approveCourierRequest(token: String, id: Long, approve: Boolean): Result<Unit> =
        post("/api/admin/couriers/$id/courier-request", token, JSONObject().put("approve", approve)) {}

    suspend fun approveVehicle(token: String, id: Long, approve: Boolean): Result<Unit> =
        post("/api/admin/couriers/$id/vehicle", token, JSONObject().put("approve", approve)) {}

    suspend fun cancelDelivery(token: String, id: Long): Result<Unit> =
        postEmpty("${base()}/api/admin/deliveries/$id/cancel", token)

    /** Cancel with the admin's reason, sent as `{reason}`. */
    suspend fun cancelDelivery(token: String, id: Long, reason: String): Result<Unit> =
        post("/api/admin/deliveries/$id/cancel", token, JSONObject().put("reason", reason)) {}

    suspend fun completeDelivery(token: String, id: Long): Result<Unit> =
        postEmpty("${base()}/api/admin/deliveries/$id/complete", token)

    suspend fun unassignDelivery(token: String, id: Long): Result<Unit> =
        postEmpty("${base()}/api/admin/deliveries/$id/unassign", token)

    suspend fun remindComplete(token: String, id: Long): Result<Unit> =
        postEmpty("${base()}/api/admin/deliveries/$id/remind-complete", token)

    suspend fun cancelFoodOrder(token: String, id: Long): Result<Unit> =
        postEmpty("${base()}/api/admin/food-orders/$id/cancel", token)

    /** Number of duplicate hub groups the server repaired. */
    suspend fun repairDuplicateHubs(token: String): Result<Int> =
        post("/api/admin/hubs/repair-duplicates", token, null) { JSONObject(it).optInt("repaired", 0) }

    /** Number of devices the campaign was sent to. */
    suspend fun sendPushCampaign(token: String, audience: String, title: String, body: String): Result<Int> =
        post(
            "/api/admin/push/campaign", token,
            JSONObject().put("audience", audience).put("title", title).put("body", body),
        ) { JSONObject(it).optInt("sent", 0) }

    /**
     * Assigns the delivery to the courier the live dispatch board suggests for it, through
     * [assignDispatch]. Fails when the delivery is no longer pending or has no suggestion.
     */
    suspend fun approveDispatch(token: String, deliveryId: Long): Result<Unit> {
        val live = getDispatchLive(token).getOrElse { return Result.failure(it) }
        val courierId = live.pending.firstOrNull { it.id == deliveryId }?.suggestedCourierId
            ?: return Result.failure(Exception("No suggested courier"))
        return assignDispatch(deliveryId, courierId, token)
    }

    suspend fun fetchDispatchQueue(token: String): Result<AdminDispatchLive> = getDispatchLive(token)
}
