/*
 * Sends a partial update of a courier's cash register as a JSON PUT and parses the returned state
 * with GrowthApi.parseCashRegister. HTTP and parsing failures are carried in the Result.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun updateCashRegister(
    phone: String,
    openingFloatDa: Double?,
    remittedDa: Double?,
    note: String?,
    close: Boolean?,
    withdrawalFeeLiq: Double? = null,
    withdrawalFeeWal: Double? = null,
): Result<CourierCashRegisterState> = withContext(Dispatchers.IO) {
    runCatching {
        // Only the fields that were given are sent
        val body = JSONObject().apply {
            put("phone", phone)
            // A null argument leaves its key out entirely rather than sending JSON null, so
            // passing only close = true sends just phone and close.
            if (openingFloatDa != null) put("opening_float_da", openingFloatDa)
            if (remittedDa != null) put("remitted_da", remittedDa)
            if (note != null) put("note", note)
            if (close != null) put("close", close)
            if (withdrawalFeeLiq != null) put("withdrawal_fee_liq", withdrawalFeeLiq)
            if (withdrawalFeeWal != null) put("withdrawal_fee_wal", withdrawalFeeWal)
        }.toString().toRequestBody(GrowthApi.jsonType)
        GrowthApi.client.newCall(GrowthApi.req("/api/courier/cash-register").put(body).build()).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            when {
                resp.isSuccessful -> GrowthApi.parseCashRegister(JSONObject(raw))
                else -> throw IllegalStateException("HTTP ${resp.code}")
            }
        }
    }
}
