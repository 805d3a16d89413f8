/*
 * The where step's map for choosing one end and naming it. The map is Google's when it can render
 * and osmdroid's otherwise. A tap, or dragging the chosen end's pin, moves that end. Its label is
 * the pin's coordinates until the Geocoder (describePosition) names the point. The other end's pin
 * is shown and stays put. Confirm hands back the point and its label; with no point yet it is
 * disabled.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.components.GoogleBookingMap
import com.example.ui.components.OsmBookingMap
import com.example.ui.components.isGoogleMapsAvailable
import com.example.ui.util.describePosition

/** [selectedEnd] is "pickup" or "dropoff"; [initialPoint] and [initialLabel] are that end's now. */
@Composable
internal fun UnifiedAddressLookupMap(
    title: String,
    initialPoint: Pair<Double, Double>?,
    pickupLatLng: Pair<Double, Double>?,
    dropoffLatLng: Pair<Double, Double>?,
    selectedEnd: String,
    onConfirm: (Double, Double, String) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    initialLabel: String = "",
) {
    val ctx = LocalContext.current
    val useGoogle = remember { isGoogleMapsAvailable(ctx) }
    val isPickup = selectedEnd == "pickup"
    var point by remember { mutableStateOf(initialPoint) }
    var label by remember { mutableStateOf(initialLabel) }
    // A new pick restarts the lookup; a point the Geocoder cannot name keeps its coordinates.
    LaunchedEffect(point) {
        val p = point
        if (p != null && p != initialPoint) describePosition(ctx, p.first, p.second)?.let { label = it }
    }
    val onPick: (String, Double, Double) -> Unit = { pin, lat, lng -> label = pin; point = lat to lng }
    val ignore: (String, Double, Double) -> Unit = { _, _, _ -> }
    Column(modifier) {
        val mapMod = Modifier.weight(1f).fillMaxWidth().testTag("lookup_map")
        val mode = if (isPickup) "PICKUP" else "DROPOFF"
        val pickup = if (isPickup) point else pickupLatLng
        val dropoff = if (isPickup) dropoffLatLng else point
        val onPickup = if (isPickup) onPick else ignore
        val onDropoff = if (isPickup) ignore else onPick
        if (useGoogle) {
            GoogleBookingMap(mode, pickup, dropoff, onPickup, onDropoff, mapMod, focusPoint = initialPoint)
        } else {
            OsmBookingMap(mode, pickup, dropoff, onPickup, onDropoff, mapMod, focusPoint = initialPoint)
        }
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label.ifBlank { title }, Modifier.weight(1f).testTag("lookup_label"), maxLines = 2)
            TextButton(onClick = onCancel, modifier = Modifier.testTag("lookup_cancel")) { Text("✕") }
            Button(
                onClick = { point?.let { (lat, lng) -> onConfirm(lat, lng, label) } },
                enabled = point != null,
                modifier = Modifier.testTag("lookup_confirm"),
            ) { Text("✓") }
        }
    }
}
