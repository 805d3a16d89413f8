/*
 * Posts a compensation reason for the courier of one delivery, named by id in the URL path, and
 * maps the reply to success or a coded failure. Runs on the IO dispatcher, and any thrown
 * exception becomes "Cannot reach server".
 */
package com.example.api

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun AdminApi.compensateCourier(reason: String, id: Long, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Only the reason goes in the body, because the delivery id already travels in the
            // path.
            val json = JSONObject().put("reason", reason).toString()
            val request = Request.Builder()
                .url("${base()}/api/admin/deliveries/$id/compensate-courier")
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
