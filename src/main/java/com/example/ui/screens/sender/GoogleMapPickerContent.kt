/*
 * The map body of MapPickerDialog when Google Maps can render: a hint in the accent colour over a
 * GoogleBookingMap. The end being picked shows the dialog's pending point, else its saved one; a
 * tap, or dragging that end's pin, becomes the new pending point. The other end's pin stays put.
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

@Composable
internal fun GoogleMapPickerContent(
    pickup: Boolean,
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    lang: String,
    accent: Color,
    pending: () -> Pair<Double, Double>?,
    onPending: (Pair<Double, Double>) -> Unit,
) {
    val chosen = pending()
    val onPick: (String, Double, Double) -> Unit = { _, lat, lng -> onPending(lat to lng) }
    val ignore: (String, Double, Double) -> Unit = { _, _, _ -> }
    Column(Modifier.fillMaxSize()) {
        Text(tr("x_map_tap", lang), color = accent, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        GoogleBookingMap(
            if (pickup) "PICKUP" else "DROPOFF",
            if (pickup) chosen ?: pickupPoint else pickupPoint,
            if (pickup) dropoffPoint else chosen ?: dropoffPoint,
            if (pickup) onPick else ignore,
            if (pickup) ignore else onPick,
            Modifier.weight(1f).fillMaxWidth(),
        )
    }
}
