/*
 * The client of the customer and courier extras: coupons, saved addresses, banners, re-ordering,
 * ratings, favourites, announced trips and the courier's daily cash register. Its request builder
 * and JSON type serve the growth calls in the other api files; the members below give the screens
 * one entry point. Failures follow those files: "HTTP <code>" for a refused request, or the
 * exception itself.
 */
package com.example.api

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object GrowthApi {
    val client: OkHttpClient = ApiHttp.builder().build()
    val jsonType: MediaType = "application/json; charset=utf-8".toMediaType()

    /** A request to [path] on the configured API base; the caller picks the method. */
    fun req(path: String): Request.Builder = Request.Builder().url(ApiConfig.base + path)

    /** URL-encodes a query value. */
    fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** Runs [request] on the IO dispatcher; a non-2xx answer fails with "HTTP <code>". */
    private suspend fun <T> call(request: Request, read: (String) -> T): Result<T> = withContext(Dispatchers.IO) {
        runCatching {
            client.newCall(request).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
                read(raw)
            }
        }
    }

    suspend fun validateCoupon(code: String, phone: String, subtotal: Double, deliveryFee: Double, scope: String) =
        com.example.api.validateCoupon(code, phone, subtotal, deliveryFee, scope)

    suspend fun saveAddress(phone: String, label: String, address: String, lat: Double?, lng: Double?, isDefault: Boolean = false) =
        com.example.api.saveAddress(phone, label, address, lat, lng, isDefault)

    /** The phone's saved addresses, as `{addresses: [...]}` or a bare array. */
    suspend fun listAddresses(phone: String): Result<List<SavedAddressItem>> =
        call(req("/api/addresses?phone=${enc(phone)}").get().build()) { raw ->
            val arr = if (raw.trimStart().startsWith("[")) JSONArray(raw)
            else JSONObject(raw).optJSONArray("addresses") ?: JSONArray()
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                SavedAddressItem(
                    id = o.optLong("id"),
                    label = o.optString("label"),
                    address = o.optString("address"),
                    lat = if (o.isNull("lat")) null else o.optDouble("lat"),
                    lng = if (o.isNull("lng")) null else o.optDouble("lng"),
                    isDefault = o.optBoolean("is_default", false),
                )
            }
        }

    suspend fun promoBanners() = com.example.api.promoBanners()

    suspend fun reorderLast(phone: String) = com.example.api.reorderLast(phone)

    suspend fun restoRatingsSummary() = com.example.api.restoRatingsSummary()

    suspend fun toggleFavoriteResto(phone: String, restoId: String) = com.example.api.toggleFavoriteResto(phone, restoId)

    suspend fun publicAnnouncedTrips() = com.example.api.publicAnnouncedTrips()

    /** Today's register of the courier with this phone. */
    suspend fun cashRegister(phone: String): Result<CourierCashRegisterState> =
        call(req("/api/courier/cash-register?phone=${enc(phone)}").get().build()) { parseCashRegister(JSONObject(it)) }

    /** Partial update of today's register: a null value is left unchanged. */
    suspend fun updateCashRegister(
        phone: String,
        openingFloatDa: Double? = null,
        remittedDa: Double? = null,
        note: String? = null,
        closed: Boolean? = null,
        withdrawalFeeLiq: Double? = null,
        withdrawalFeeWal: Double? = null,
    ) = com.example.api.updateCashRegister(phone, openingFloatDa, remittedDa, note, closed, withdrawalFeeLiq, withdrawalFeeWal)

    suspend fun addExpense(phone: String, category: String, amountDa: Double, note: String): Result<Unit> {
        val body = JSONObject().put("phone", phone).put("category", category)
            .put("amount_da", amountDa).put("note", note).toString().toRequestBody(jsonType)
        return call(req("/api/courier/expenses").post(body).build()) {}
    }

    suspend fun deleteExpense(id: Long, phone: String): Result<Unit> =
        call(req("/api/courier/expenses/$id?phone=${enc(phone)}").delete().build()) {}

    fun parseCashRegister(o: JSONObject): CourierCashRegisterState {
        fun text(k: String) = o.optString(k).takeIf { it.isNotBlank() && it != "null" }
        val exp = o.optJSONArray("expenses") ?: JSONArray()
        val moves = o.optJSONArray("wallet_history") ?: JSONArray()
        return CourierCashRegisterState(
            dayKey = o.optString("day_key"),
            openingFloatDa = o.optDouble("opening_float_da", 0.0),
            deliveriesCount = o.optInt("deliveries_count", 0),
            deliveriesFeeDa = o.optDouble("deliveries_fee_da", 0.0),
            tipsDa = o.optDouble("tips_da", 0.0),
            codCollectedDa = o.optDouble("cod_collected_da", 0.0),
            commissionsDa = o.optDouble("commissions_da", 0.0),
            streakBonusDa = o.optDouble("streak_bonus_da", 0.0),
            expensesTotalDa = o.optDouble("expenses_total_da", 0.0),
            remittedDa = o.optDouble("remitted_da", 0.0),
            cashInHandDa = o.optDouble("cash_in_hand_da", 0.0),
            netProfitDa = o.optDouble("net_profit_da", 0.0),
            closedAt = text("closed_at"),
            note = text("note"),
            expenses = (0 until exp.length()).map { i ->
                val e = exp.getJSONObject(i)
                CourierExpenseItem(e.optLong("id"), e.optString("category"), e.optDouble("amount_da", 0.0), e.optString("note"))
            },
            walletHistory = (0 until moves.length()).map { i ->
                val m = moves.getJSONObject(i)
                CourierWalletMove(m.optString("at"), m.optString("kind"), m.optDouble("amount_da", 0.0), m.optString("note"))
            },
        )
    }
}
