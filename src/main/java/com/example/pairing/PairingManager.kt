/*
 * Keeps one account (phone and role) paired with this device. ensure asks the server to pair it
 * (POST /api/pairing/ensure): the first device of an account is paired at once, another one gets
 * a verification case, read into VerificationInfo with its WhatsApp proof. checkNow refreshes the
 * state (GET /api/pairing/status), e.g. when a VERIFICATION push says the case moved; unpair
 * releases the account (POST /api/pairing/unpair). The device itself is named by the device
 * header every API call carries.
 */
package com.example.pairing

import android.os.Build
import android.util.Log
import com.example.api.ApiCalls
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

object PairingManager {
    private const val TAG = "PairingManager"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The account last ensured on this device, as (phone, role). */
    @Volatile
    private var account: Pair<String, String>? = null

    private val _state = MutableStateFlow<String?>(null)
    /** "PAIRED", "VERIFY" or "UNPAIRED" as the server last said; null before it answered. */
    val state: StateFlow<String?> = _state.asStateFlow()

    private val _verification = MutableStateFlow<VerificationInfo?>(null)
    /** The open verification case while the state is "VERIFY". */
    val verification: StateFlow<VerificationInfo?> = _verification.asStateFlow()

    /** Pairs [phone] in the background. */
    fun ensure(phone: String, role: String) {
        account = phone to role
        scope.launch { ensureAndAwait(phone, role) }
    }

    /** Pairs [phone] and returns once the server answered (or could not be reached). */
    suspend fun ensureAndAwait(phone: String, role: String) {
        account = phone to role
        val body = JSONObject().put("phone", phone).put("role", role).put("label", Build.MODEL)
        ApiCalls.result("POST", "/api/pairing/ensure", body) { JSONObject(it) }
            .onSuccess(::take)
            .onFailure { Log.w(TAG, "ensure: ${it.message}") }
    }

    /** Reads the state again in the background; nothing to read before an ensure. */
    fun checkNow() {
        val phone = account?.first ?: return
        scope.launch {
            ApiCalls.result("GET", "/api/pairing/status?phone=" + URLEncoder.encode(phone, "UTF-8"), null) { JSONObject(it) }
                .onSuccess(::take)
                .onFailure { Log.w(TAG, "status: ${it.message}") }
        }
    }

    /** Releases the account paired here; the local state is cleared whatever the server says. */
    suspend fun unpair() {
        val phone = account?.first
        account = null
        _state.value = "UNPAIRED"
        _verification.value = null
        if (phone == null) return
        ApiCalls.result("POST", "/api/pairing/unpair", JSONObject().put("phone", phone)) { }
            .onFailure { Log.w(TAG, "unpair: ${it.message}") }
    }

    private fun take(o: JSONObject) {
        _verification.value = o.optJSONObject("verification")?.let(::verificationOf)
        _state.value = o.optString("state").ifEmpty { null }
    }

    private fun verificationOf(v: JSONObject): VerificationInfo {
        fun text(k: String) = v.optString(k).takeIf { it.isNotEmpty() && !v.isNull(k) }
        val vias = v.optJSONArray("vias")
        return VerificationInfo(
            pairingId = v.optString("pairing_id"),
            reason = v.optString("reason"),
            checkCode = v.optString("check_code"),
            vias = List(vias?.length() ?: 0) { vias!!.optString(it) },
            replaces = v.optBoolean("replaces"),
            expiresInS = v.optInt("expires_in_s"),
            whatsapp = v.optJSONObject("whatsapp")?.let {
                WhatsAppProof(
                    number = it.optString("number"),
                    display = it.optString("display"),
                    code = it.optString("code"),
                    codeExpiresInS = it.optInt("code_expires_in_s"),
                    text = it.optString("text"),
                    url = it.optString("url"),
                )
            },
            oldDeviceNotified = v.optBoolean("old_device_notified"),
            oldDeviceLabel = text("old_device_label"),
            composDisplay = v.optString("compos_display"),
            composUrl = text("compos_url"),
            locked = v.optBoolean("locked"),
            receivedAtMs = System.currentTimeMillis(),
        )
    }
}
