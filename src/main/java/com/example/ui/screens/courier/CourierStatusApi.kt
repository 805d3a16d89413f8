/*
 * The courier's status record from the backend (GET /api/courier/status?phone=): the verification
 * record the hub gates on, the approved vehicle and a vehicle change waiting for review. A phone
 * the server does not know comes back with status NOT_FOUND.
 */
package com.example.ui.screens.courier

import com.example.api.ApiCalls
import com.example.api.CourierAccount
import com.example.api.CourierJobsApi
import com.example.data.model.Strikes
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Fetches and parses the courier's status. Missing fields take defaults rather than failing the
 * parse.
 */
object CourierStatusApi {
    /**
     * vehicleType and pendingVehicleType are null when the server omits them, sends JSON null or
     * sends a blank string.
     */
    class Status(val info: CourierJobsApi.VerifyInfo, val vehicleType: String?, val pendingVehicleType: String?)

    /**
     * The phone is URL-encoded, so a leading '+' is sent as %2B instead of being read as a space.
     * The lambda turns the response text into a Status.
     */
    suspend fun fetch(phone: String): Result<Status> =
        ApiCalls.result("GET", "/api/courier/status?phone=" + URLEncoder.encode(phone, "UTF-8")) { text ->
            val o = JSONObject(text)
            /**
             * isNull is true for both an absent key and a JSON null. Checking it keeps a null
             * value from coming through as text.
             */
            fun str(k: String) = o.optString(k).takeIf { !o.isNull(k) && it.isNotBlank() }
            /**
             * Defaults keep a sparse reply usable: missing status is NOT_FOUND, role is COURIER,
             * flags are false and money is 0. A missing "account" or "strikes" object gives null,
             * and a null or missing debt_limit stays null.
             */
            val info = CourierJobsApi.VerifyInfo(
                status = o.optString("status", "NOT_FOUND"),
                role = o.optString("role", "COURIER"),
                verified = o.optBoolean("verified"),
                testAccount = o.optBoolean("test_account"),
                pushPaused = o.optBoolean("push_paused"),
                balanceDue = o.optDouble("balance_due", 0.0),
                account = o.optJSONObject("account")?.let { a ->
                    CourierAccount(
                        commissionDue = a.optDouble("commission_due", 0.0),
                        creditBalance = a.optDouble("credit_balance", 0.0),
                        deductionOrder = a.optString("deduction_order").takeIf { !a.isNull("deduction_order") && it.isNotBlank() },
                        debtLimit = if (a.isNull("debt_limit")) null else a.optDouble("debt_limit"),
                        toPay = a.optDouble("to_pay", 0.0),
                        payHint = a.optString("pay_hint").takeIf { !a.isNull("pay_hint") && it.isNotBlank() },
                    )
                },
                strikes = o.optJSONObject("strikes")?.let { s ->
                    Strikes(
                        limit = s.optInt("limit"), count = s.optInt("count"), nextBlocks = s.optBoolean("next_blocks"),
                        blockHours = s.optInt("block_hours"), periodDays = s.optInt("period_days"),
                        blocked = s.optBoolean("blocked"), blockedUntilMs = s.optLong("blocked_until_ms"),
                    )
                },
                referralLateUntilMs = if (o.has("referral_late_until_ms")) o.optLong("referral_late_until_ms") else null,
            )
            /**
             * Both vehicle fields go through str, so blank values become null here too.
             */
            Status(info, str("vehicle_type"), str("pending_vehicle_type"))
        }
}
