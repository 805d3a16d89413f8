/*
 * Exchanges the admin password, posted as JSON, for an access token, which is returned as the
 * success value.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun login(password: String): Result<String> = withContext(Dispatchers.IO) { try {
    val json = JSONObject().put("password", password).toString()
    val req = Request.Builder()
        .url("${AdminApi.base()}/api/admin/login")
        .post(json.toRequestBody(AdminApi.jsonType)).build()
    AdminApi.client.newCall(req).execute().use { r ->
        when {
            // 401 is checked before isSuccessful so that a bad password gets its own message. A
            // missing access_token throws and becomes the generic failure.
            r.code == 401 -> Result.failure(Exception("Wrong password"))
            !r.isSuccessful -> Result.failure(Exception("Server error (${r.code})"))
            else -> Result.success(JSONObject(r.body?.string() ?: "").getString("access_token"))
        }
    }
} catch (_: Exception) { Result.failure(Exception("Cannot reach server")) } }
