/*
 * Places through the platform's Geocoder: searchPlaces turns typed text into places, and
 * describePosition names a point with a short address. Both ask the application's one Geocoder,
 * so the host's geocoding provider answers (Robolectric's ShadowGeocoder under tests). From API 33
 * the listener form is used, below it the blocking form off the main thread. No provider, no match
 * or an I/O failure gives an empty list or null. haversineKm is the great-circle distance.
 */
package com.example.ui.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Lieu trouvé par la recherche : libellé et coordonnées. */
data class PlaceResult(val label: String, val lat: Double, val lon: Double)

/** The Geocoder of the current application, built on first use. */
private var geocoder: Pair<Context, Geocoder>? = null

internal fun geocoderOf(context: Context): Geocoder = synchronized(PlaceResult::class) {
    val app = context.applicationContext ?: context
    geocoder?.takeIf { it.first === app }?.second ?: Geocoder(app).also { geocoder = app to it }
}

/**
 * Runs one query: [query] gets a listener from API 33 (and its return is ignored), null below it
 * (and returns the addresses).
 */
private suspend fun geocode(
    context: Context,
    query: (Geocoder, Geocoder.GeocodeListener?) -> List<Address>?,
): List<Address> {
    if (!Geocoder.isPresent()) return emptyList()
    val g = geocoderOf(context)
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            suspendCancellableCoroutine { cont ->
                query(g, object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<Address>) = cont.resume(addresses.toList())
                    override fun onError(errorMessage: String?) = cont.resume(emptyList())
                })
            }
        } else {
            withContext(Dispatchers.IO) { query(g, null).orEmpty() }
        }
    } catch (e: IOException) {
        emptyList()
    } catch (e: IllegalArgumentException) {
        emptyList()
    }
}

/** First address line, else the place, street and town names. */
private fun Address.label(): String? =
    getAddressLine(0)?.takeIf { it.isNotBlank() }
        ?: listOfNotNull(featureName, thoroughfare, locality).distinct().joinToString(", ").ifBlank { null }

/** Places matching typed text (at most 5), in the Geocoder's order. */
@Suppress("DEPRECATION")
suspend fun searchPlaces(context: Context, query: String): List<PlaceResult> =
    geocode(context) { g, listener ->
        if (listener != null) null.also { g.getFromLocationName(query, 5, listener) }
        else g.getFromLocationName(query, 5)
    }.filter { it.hasLatitude() && it.hasLongitude() }
        .mapNotNull { a -> a.label()?.let { PlaceResult(it, a.latitude, a.longitude) } }

/** Short address of a point, or null when the Geocoder knows none. */
@Suppress("DEPRECATION")
suspend fun describePosition(context: Context, lat: Double, lng: Double): String? =
    geocode(context) { g, listener ->
        if (listener != null) null.also { g.getFromLocation(lat, lng, 1, listener) }
        else g.getFromLocation(lat, lng, 1)
    }.firstOrNull()?.label()

@JvmName("describePositionOf")
suspend fun Context.describePosition(lat: Double, lng: Double): String? = describePosition(this, lat, lng)

/** Great-circle distance in km between two points, on a sphere of radius 6371 km. */
fun haversineKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
    return 2 * 6371.0 * asin(min(1.0, sqrt(a)))
}
