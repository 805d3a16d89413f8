/*
 * The map body of MapPickerDialog: a hint in the accent colour over a GoogleBookingMap, or over an
 * OsmBookingMap when Google Maps cannot render (useGoogle false). The end being picked shows the
 * dialog's pending point, else its saved one; a tap, or dragging that end's pin, becomes the new
 * pending point. The other end's pin stays put.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.components.GoogleBookingMap
import com.example.ui.components.OsmBookingMap

@Composable
internal fun GoogleMapPickerContent(
    pickup: Boolean,
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    lang: String,
    accent: Color,
    pending: () -> Pair<Double, Double>?,
    onPending: (Pair<Double, Double>) -> Unit,
    useGoogle: Boolean,
) {
    val chosen = pending()
    val onPick: (String, Double, Double) -> Unit = { _, lat, lng -> onPending(lat to lng) }
    val ignore: (String, Double, Double) -> Unit = { _, _, _ -> }
    Column(Modifier.fillMaxSize()) {
        Text(tr("x_map_tap", lang), color = accent, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        val mode = if (pickup) "PICKUP" else "DROPOFF"
        val shownPickup = if (pickup) chosen ?: pickupPoint else pickupPoint
        val shownDropoff = if (pickup) dropoffPoint else chosen ?: dropoffPoint
        val mapModifier = Modifier.weight(1f).fillMaxWidth()
        if (useGoogle) {
            GoogleBookingMap(mode, shownPickup, shownDropoff, if (pickup) onPick else ignore, if (pickup) ignore else onPick, mapModifier)
        } else {
            OsmBookingMap(mode, shownPickup, shownDropoff, if (pickup) onPick else ignore, if (pickup) ignore else onPick, mapModifier)
        }
    }
}
