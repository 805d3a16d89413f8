/*
 * Sends an authorized POST with an empty, untyped body to a full URL supplied by the caller, and
 * reports only success or the failing status code.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun postEmpty(url: String, token: String): Result<Unit> = withContext(Dispatchers.IO) { try {
    val req = Request.Builder().url(url)
        .header("Authorization", "Bearer $token")
        .post("".toRequestBody(null)).build()
    AdminApi.client.newCall(req).execute().use { r ->
        if (r.isSuccessful) Result.success(Unit) else Result.failure(Exception("Failed (${r.code})"))
    }
} catch (_: Exception) { Result.failure(Exception("Cannot reach server")) } }
