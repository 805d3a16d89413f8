/*
 * Opens a delivery's pickup-to-drop-off route in a maps app. OpenRouteAction hands the delivery's
 * coordinates and addresses to openRouteInMaps, which builds a Google Maps directions URL and
 * starts a VIEW intent.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope

import com.example.api.AdminDeliveryItem

internal class OpenRouteAction(
    private val d: AdminDeliveryItem,
    private val scope: LazyItemScope,
    private val context: Context,
) : () -> Unit {
    override fun invoke() =
        openRouteInMaps(context, d.pickupLat, d.pickupLng, d.dropoffLat, d.dropoffLng, d.pickupAddress, d.dropoffAddress)
}

/** The route from pickup to drop-off in a maps app. */
internal fun openRouteInMaps(
    context: Context,
    pickupLat: Double?, pickupLng: Double?, dropoffLat: Double?, dropoffLng: Double?,
    pickupAddress: String, dropoffAddress: String,
) {
    // Coordinates are used when all four are known, otherwise the addresses.
    val uri = if (pickupLat != null && pickupLng != null && dropoffLat != null && dropoffLng != null) {
        // Coordinates go in unencoded as lat,lng pairs, for example origin=48.85,2.35.
        Uri.parse("https://www.google.com/maps/dir/?api=1&origin=${pickupLat},${pickupLng}&destination=${dropoffLat},${dropoffLng}")
    } else {
        // Addresses are URL-encoded, since spaces, commas or ampersands in them would otherwise
        // break the query.
        Uri.parse("https://www.google.com/maps/dir/?api=1&origin=${Uri.encode(pickupAddress)}&destination=${Uri.encode(dropoffAddress)}")
    }
    // A failure to start an activity is swallowed, so the click then does nothing.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
}
