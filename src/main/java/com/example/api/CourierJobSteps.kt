/*
 * The courier's steps on a job already taken: picking the parcel up (the job goes IN_TRANSIT) and
 * giving the job back before pickup (it returns to the feed and counts a strike).
 */
package com.example.api

import org.json.JSONObject

/** Marks the parcel picked up by the courier with this phone. */
suspend fun CourierJobsApi.pickup(id: Long, phone: String?): Result<Unit> =
    ApiCalls.result("POST", "/api/courier/jobs/$id/pickup", JSONObject().put("phone", phone.orEmpty())) {}

/** Gives the job back; [reason] is sent when given. */
suspend fun CourierJobsApi.release(id: Long, phone: String?, reason: String?): Result<Unit> =
    ApiCalls.result("POST", "/api/courier/jobs/$id/release", JSONObject().put("phone", phone.orEmpty()).put("reason", reason)) {}

/** A chat line the server holds; [role] is "SENDER" or "COURIER". */
data class ServerChatLine(val id: Long, val role: String, val name: String, val text: String)

/** The delivery's chat lines after the line [after]; a delivery the server no longer has fails with DeliveryGoneException. */
suspend fun DeliveryChatApi.since(backendId: Long, after: Long): Result<List<ServerChatLine>> = try {
    val (code, body) = ApiCalls.exchange("GET", "/api/deliveries/$backendId/chat?after=$after")
    when {
        code in 200..299 -> {
            val a = JSONObject(body).optJSONArray("messages") ?: org.json.JSONArray()
            Result.success((0 until a.length()).map { a.getJSONObject(it) }.map {
                ServerChatLine(it.getLong("id"), it.optString("role"), it.optString("name"), it.optString("text"))
            })
        }
        isDeliveryGone(code, body) -> Result.failure(DeliveryGoneException())
        else -> Result.failure(ApiRefusal(ServerRefusal.of(code, body)))
    }
} catch (e: Exception) {
    Result.failure(e)
}
