/*
 * Asks the server whether a coupon applies to an order's subtotal, delivery fee and scope, then
 * maps the JSON reply to a CouponCheckResult. HTTP and parsing failures are carried in the Result.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun validateCoupon(
    code: String,
    phone: String,
    subtotal: Double,
    deliveryFee: Double,
    scope: String
): Result<CouponCheckResult> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject().apply {
            // The code is trimmed and upper-cased before sending, so " save10 " goes out as
            // "SAVE10". That same form is the fallback code below.
            put("code", code.trim().uppercase())
            put("phone", phone)
            put("subtotal", subtotal)
            put("delivery_fee", deliveryFee)
            put("scope", scope)
        }.toString().toRequestBody(GrowthApi.jsonType)
        GrowthApi.client.newCall(GrowthApi.req("/api/coupons/validate").post(body).build()).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            when {
                resp.isSuccessful -> {
                    val objC = JSONObject(raw)
                    CouponCheckResult(
                        valid = objC.optBoolean("valid", false),
                        code = objC.optString("code", code.trim().uppercase()),
                        discountDa = objC.optDouble("discount_da", 0.0),
                        message = objC.optString("message", "")
                    )
                }
                else -> throw IllegalStateException("HTTP ${resp.code}")
            }
        }
    }
}
