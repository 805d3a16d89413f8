/*
 * The device's registration for push messages and its presence on the backend. It keeps, in its
 * own preferences, the push token, the phone and role last registered, and the courier's local
 * online and busy flags. register and onTokenRefreshed post the token (POST /api/push/register);
 * setOnline, setCourierBusy and heartbeat report the flags with the last known position
 * (POST /api/push/heartbeat). language answers the language notifications are written in.
 */
package com.example.push

import android.content.Context
import android.location.LocationManager
import android.util.Log
import com.example.api.ApiCalls
import com.example.data.model.UserPrivacySettings
import com.example.deviceId
import com.example.ui.util.hasLocationPermission
import com.example.ui.viewmodel.DeliveryViewModel
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PushRegistrar {
    private const val TAG = "PushRegistrar"
    private const val PREFS = "delivro_push"
    private const val KEY_TOKEN = "token"
    private const val KEY_ROLE = "role"
    private const val KEY_PHONE = "phone"
    private const val KEY_LANG = "lang"
    private const val KEY_ONLINE = "online"
    private const val KEY_BUSY = "busy"

    /** Fire-and-forget reports (token refresh, heartbeats) that no caller waits for. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The app language ("fr", "ar", "en"), readable without the view model. */
    fun language(context: Context): String =
        context.getSharedPreferences(DeliveryViewModel.PREFS, Context.MODE_PRIVATE)
            .getString(DeliveryViewModel.KEY_LANGUAGE, null) ?: UserPrivacySettings().language

    /** Firebase gave a new token: it is kept and registered again for the phone last registered. */
    fun onTokenRefreshed(context: Context, token: String) {
        val p = prefs(context)
        p.edit().putString(KEY_TOKEN, token).apply()
        val phone = p.getString(KEY_PHONE, null) ?: return
        val role = p.getString(KEY_ROLE, null) ?: "SENDER"
        val lang = p.getString(KEY_LANG, null) ?: language(context)
        scope.launch { register(context, role, phone, lang = lang) }
    }

    /**
     * Registers this device's token for [phone] under [role]. The phone and role are kept first,
     * so heartbeats name them even when the server cannot be reached; false when it was not.
     */
    suspend fun register(context: Context, role: String, phone: String, lang: String): Boolean {
        prefs(context).edit().putString(KEY_ROLE, role).putString(KEY_PHONE, phone).putString(KEY_LANG, lang).apply()
        val body = JSONObject().put("token", token(context)).put("role", role).put("phone", phone)
            .put("lang", lang).put("app_version", appVersion(context))
        return ApiCalls.result("POST", "/api/push/register", body) { }
            .onFailure { Log.w(TAG, "register: ${it.message}") }
            .isSuccess
    }

    /**
     * The token Firebase gives this install. This build ships no Firebase configuration, so no
     * FirebaseApp starts and there is no FCM token: a stand-in "no-fcm:<device id>" then names
     * the device instead (no push can reach it through Firebase).
     */
    private suspend fun token(context: Context): String = withContext(Dispatchers.IO) {
        prefs(context).getString(KEY_TOKEN, null)
            ?: runCatching {
                if (FirebaseApp.getApps(context).isEmpty()) null
                else Tasks.await(FirebaseMessaging.getInstance().token, 20, TimeUnit.SECONDS)
            }.getOrNull()?.also { prefs(context).edit().putString(KEY_TOKEN, it).apply() }
            ?: "no-fcm:${deviceId(context)}"
    }

    fun isCourierOnlineLocally(context: Context): Boolean = prefs(context).getBoolean(KEY_ONLINE, false)

    fun isCourierBusy(context: Context): Boolean = prefs(context).getBoolean(KEY_BUSY, false)

    /**
     * Keeps the local online flag, at once, then reports it to the server; a failed report
     * throws (the online service logs it and tries again on its next cycle).
     */
    suspend fun setOnline(context: Context, online: Boolean) {
        prefs(context).edit().putBoolean(KEY_ONLINE, online).apply()
        send(context).getOrThrow()
    }

    /** The courier took or finished a job; an online courier tells the server at once. */
    fun setCourierBusy(context: Context, busy: Boolean) {
        val p = prefs(context)
        if (p.getBoolean(KEY_BUSY, false) == busy) return
        p.edit().putBoolean(KEY_BUSY, busy).apply()
        if (isCourierOnlineLocally(context)) heartbeat(context)
    }

    /** Reports this device's presence in the background; failures are only logged. */
    fun heartbeat(context: Context) {
        scope.launch { send(context).onFailure { Log.w(TAG, "heartbeat: ${it.message}") } }
    }

    /** One heartbeat with the stored flags and the last known position; nothing before a registration. */
    private suspend fun send(context: Context): Result<Unit> {
        val p = prefs(context)
        val phone = p.getString(KEY_PHONE, null) ?: return Result.success(Unit)
        val body = JSONObject().put("phone", phone).put("role", p.getString(KEY_ROLE, null))
            .put("online", p.getBoolean(KEY_ONLINE, false)).put("busy", p.getBoolean(KEY_BUSY, false))
            .put("app_version", appVersion(context))
        lastPosition(context)?.let { (lat, lng) -> body.put("lat", lat).put("lng", lng) }
        return ApiCalls.result("POST", "/api/push/heartbeat", body) { }
    }

    /** The last fix GPS or network holds (the online service asks for a fresh one before each beat). */
    private fun lastPosition(context: Context): Pair<Double, Double>? {
        if (!hasLocationPermission(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .firstNotNullOfOrNull { lm.getLastKnownLocation(it) }
                ?.let { it.latitude to it.longitude }
        } catch (e: SecurityException) {
            null
        }
    }

    private fun appVersion(context: Context): String? = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull()
}
