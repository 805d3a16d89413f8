/*
 * Posts a chat line on a delivery. A delivery the server no longer has fails with
 * DeliveryGoneException, so the caller can close it instead of reporting a send error.
 */
package com.example.api

import org.json.JSONObject

/** The delivery the message was for is deleted or unknown on the server. */
class DeliveryGoneException : Exception("Delivery gone")

/** A chat message the server stored, with its id. */
data class SentChatMessage(val id: Long)

object DeliveryChatApi {
    /** [role] is "SENDER" or "COURIER". */
    suspend fun send(backendId: Long, role: String, text: String): Result<SentChatMessage> = try {
        val (code, body) = ApiCalls.exchange(
            "POST", "/api/deliveries/$backendId/chat", JSONObject().put("role", role).put("text", text),
        )
        when {
            code in 200..299 -> Result.success(SentChatMessage(JSONObject(body).getLong("id")))
            isDeliveryGone(code, body) -> Result.failure(DeliveryGoneException())
            else -> Result.failure(ApiRefusal(ServerRefusal.of(code, body)))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
