/*
 * The food-ordering client. Its request builders put the configured API base in front of the
 * `/api/food/...` paths that the extension calls in the other api files pass in, and failureOf
 * turns a refused answer into an ApiRefusal carrying the server's reasons.
 */
package com.example.api

import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object FoodOrdersApi {
    val client: OkHttpClient = ApiHttp.builder().build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    fun get(path: String): Request = Request.Builder().url(ApiConfig.base + path).get().build()

    fun post(path: String, body: JSONObject): Request =
        Request.Builder().url(ApiConfig.base + path).post(body.toString().toRequestBody(jsonType)).build()

    /** One order of the customer with this phone. */
    fun orderPath(id: Long, phone: String): String =
        "/api/food/orders/$id?phone=${URLEncoder.encode(phone.trim(), "UTF-8")}"

    /** A non-2xx answer as an [ApiRefusal]; [body] supplies `detail`, `code` and the rest. */
    fun failureOf(code: Int, body: String?): Throwable = ApiRefusal(ServerRefusal.of(code, body))
}
