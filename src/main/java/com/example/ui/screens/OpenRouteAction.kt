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
    override fun invoke() {
        // Coordinates are used when all four are known, otherwise the addresses.
        val uri = if (d.pickupLat != null && d.pickupLng != null && d.dropoffLat != null && d.dropoffLng != null) {
            Uri.parse("https://www.google.com/maps/dir/?api=1&origin=${d.pickupLat},${d.pickupLng}&destination=${d.dropoffLat},${d.dropoffLng}")
        } else {
            Uri.parse("https://www.google.com/maps/dir/?api=1&origin=${Uri.encode(d.pickupAddress)}&destination=${Uri.encode(d.dropoffAddress)}")
        }
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }
}
