/*
 * The shared transport of the courier, delivery, long-distance, report, chat, ranking and money
 * objects: one gated client, URLs on the configured base, and the app's error model (no usable
 * answer = ApiOffline, a non-2xx answer = ApiRefusal with the server's reasons).
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal object ApiCalls {
    val client: OkHttpClient = ApiHttp.builder().build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /** Status code and body text of one call; anything that prevents an answer throws [ApiOffline]. */
    suspend fun exchange(method: String, path: String, body: JSONObject? = null): Pair<Int, String> =
        withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder().url(ApiConfig.base + path)
                    .method(method, body?.toString()?.toRequestBody(jsonType))
                    .build()
                client.newCall(request).execute().use { it.code to it.body?.string().orEmpty() }
            } catch (e: Exception) {
                throw ApiOffline()
            }
        }

    /** A 2xx body read by [read]; a non-2xx answer fails with [ApiRefusal], no answer with [ApiOffline]. */
    suspend fun <T> result(method: String, path: String, body: JSONObject? = null, read: (String) -> T): Result<T> =
        try {
            val (code, text) = exchange(method, path, body)
            if (code in 200..299) Result.success(read(text))
            else Result.failure(ApiRefusal(ServerRefusal.of(code, text)))
        } catch (e: Exception) {
            Result.failure(e)
        }
}
