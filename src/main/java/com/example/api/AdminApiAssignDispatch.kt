/*
 * Assigns a courier to a delivery by POSTing both ids as one JSON object with a bearer token, and
 * success carries no data. Work runs on the IO dispatcher. An exception while building, sending or
 * closing the call becomes a "Cannot reach server" failure.
 */
package com.example.api

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun AdminApi.assignDispatch(deliveryId: Long, courierId: Long, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().put("delivery_id", deliveryId).put("courier_id", courierId).toString()
            val request = Request.Builder()
                .url("${base()}/api/admin/dispatch/assign")
                .header("Authorization", "Bearer $token")
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) Result.success(Unit) else Result.failure(Exception("Failed (${response.code})"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("Cannot reach server"))
        }
    }
