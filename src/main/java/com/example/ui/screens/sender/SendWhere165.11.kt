/*
 * Renders a full-screen location picker that shows either the Google-based or the OSM-based map,
 * chosen by `useGoogle`, with the same inputs. Taps on the map are written into the caller-owned
 * `pending` state, and the confirm button later passes that point to `onPicked`. Nothing here ever
 * clears `pending`, so its value lasts as long as the caller keeps that state.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.components.GoogleBookingMap
import com.example.ui.components.OsmBookingMap

// Content of the map picker dialog: a header, a hint, the map and a confirm bar.
// The point tapped on the map is kept in `pending` until the user confirms it.
@Composable
internal fun MapPickerContent(
    lang: String,
    onDismiss: () -> Unit,
    pickup: Boolean,
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    useGoogle: Boolean,
    pending: MutableState<Pair<Double, Double>?>,
    onPicked: (Double, Double) -> Unit,
) {
    Column(Modifier.fillMaxSize().safeDrawingPadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SxHeader(tr("x_map_pick", lang), onBack = onDismiss, backLabel = tr("x_back", lang))
        Text(
            tr("x_map_tap", lang),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = Sx.body,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        // Only the point being picked shows the pending selection.
        val effPickup = if (pickup) pending.value ?: pickupPoint else pickupPoint
        // If `pending` is null, both markers fall back to the saved points. For example, with
        // pickup = false, pending = (1.0, 2.0) and dropoffPoint = (3.0, 4.0), the drop marker
        // moves to (1.0, 2.0) and the pickup marker stays put.
        val effDrop = if (!pickup) pending.value ?: dropoffPoint else dropoffPoint
        // The lambda ignores its String argument and is passed for both map callbacks. So
        // whichever one fires, the latest tap replaces the pending point.
        val onPick: (String, Double, Double) -> Unit = remember { { _: String, lat: Double, lng: Double -> pending.value = lat to lng } }
        // `weight(1f)` gives the map all the height left between the hint and the bottom bar.
        // Padding is applied before clipping, so the shape clips the inset area.
        val mapMod = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp).clip(sxShape).testTag("map_picker_map")
        if (useGoogle) {
            // The mode string follows `pickup`. Both map variants get identical arguments, so
            // switching backends changes nothing else.
            GoogleBookingMap(
                if (pickup) "PICKUP" else "DROPOFF", effPickup, effDrop, onPick, onPick, mapMod,
            )
        } else {
            OsmBookingMap(
                if (pickup) "PICKUP" else "DROPOFF", effPickup, effDrop, onPick, onPick, mapMod,
            )
        }
        BottomBar {
            // The button is disabled while `pending` is null, and the null check in `onClick` also
            // makes a press do nothing in that case. The handler is rebuilt when `onPicked`
            // changes.
            SxButton(
                tr("x_map_use", lang),
                onClick = remember(onPicked) { { pending.value?.let { (lat, lng) -> onPicked(lat, lng) } } },
                modifier = Modifier.fillMaxWidth(),
                enabled = pending.value != null,
                testTag = "map_picker_ok",
            )
        }
    }
}
