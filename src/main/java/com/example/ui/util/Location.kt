/*
 * The device position. hasLocationPermission is the app's one location check (OnlineService's
 * positionPermise asks it too). currentLatLng asks LocationManager for one fresh fix, GPS first
 * and network as the fallback, the way OnlineService.demanderPosition does, but waits for it (at
 * most 10 s) and falls back to the provider's last known fix. No permission, no enabled provider or
 * no fix gives null.
 */
package com.example.ui.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** Fine or coarse location granted; either is enough. */
fun hasLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/** Current device position (lat, lng), or null. */
@SuppressLint("MissingPermission")
suspend fun currentLatLng(context: Context): Pair<Double, Double>? {
    if (!hasLocationPermission(context)) return null
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
    val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstOrNull { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
        ?: return null
    return try {
        val fix = withTimeoutOrNull(10_000L) { freshFix(context, lm, provider) }
            ?: lm.getLastKnownLocation(provider)
        fix?.let { it.latitude to it.longitude }
    } catch (e: SecurityException) {
        // Permission withdrawn between the check and the request.
        null
    }
}

@JvmName("currentLatLngOf")
suspend fun Context.currentLatLng(): Pair<Double, Double>? = currentLatLng(this)

/** One fix from [provider]: getCurrentLocation on API 30+, a single update below; null if none. */
@SuppressLint("MissingPermission")
private suspend fun freshFix(context: Context, lm: LocationManager, provider: String): Location? =
    suspendCancellableCoroutine { cont ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val signal = CancellationSignal()
            cont.invokeOnCancellation { signal.cancel() }
            lm.getCurrentLocation(provider, signal, ContextCompat.getMainExecutor(context)) { cont.resume(it) }
        } else {
            val listener = LocationListener { cont.resume(it) }
            cont.invokeOnCancellation { lm.removeUpdates(listener) }
            @Suppress("DEPRECATION")
            lm.requestSingleUpdate(provider, listener, Looper.getMainLooper())
        }
    }
