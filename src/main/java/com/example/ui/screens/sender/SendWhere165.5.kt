/*
 * Helpers for the sender's where step: a label for a trip's remaining places, callbacks for the
 * map picker, a bottom bar container and a continue button. The shared state is mapFor, which
 * names the end the picker is open for; setting it to null closes the picker. A chosen point goes
 * through the view model, and a drop-off then runs the continue action.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.PublicAnnouncedTrip
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows trip.remaining in bold green, for example "3 place(s)".
 */
@Composable private fun RemainingPlacesLabel(trip: PublicAnnouncedTrip) {
    Text(
        "${trip.remaining} place(s)",
        color = Color(0xFF166534), fontSize = Sx.small, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

// Closing the map picker without choosing a point.
private fun dismissMap(mapFor: MutableState<String?>) {
    mapFor.value = null
}

// A point was chosen on the map: store it as pickup or drop-off and, for the
// drop-off, move on to the next step.
private fun onMapPicked(
    which: String?,
    vm: DeliveryViewModel,
    scope: CoroutineScope,
    mapFor: MutableState<String?>,
    gpsDeparture: MutableState<Boolean>,
    editingPickup: MutableState<Boolean>,
    onContinue: () -> Unit,
    advancing: MutableState<Boolean>,
    lat: Double,
    lng: Double,
) {
    // The picker is closed first, before the chosen point is handled.
    mapFor.value = null
    // Any value other than "PICKUP", including null, is handled as a drop-off.
    if (which == "PICKUP") {
        // A pickup picked on the map turns gpsDeparture off.
        gpsDeparture.value = false
        forgetLocated(vm, true)
        // The label is built from the raw coordinates, for example "Pin 48.85, 2.35"; true selects
        // the pickup end.
        vm.pickOnMap(true, "Pin $lat, $lng", lat, lng)
        vm.locateForLongDistance(true, lat, lng)
        editingPickup.value = false
    } else {
        forgetLocated(vm, false)
        vm.pickOnMap(false, "Pin $lat, $lng", lat, lng)
        vm.locateForLongDistance(false, lat, lng)
        // advancing is true only while onContinue runs inside this coroutine.
        scope.launch {
            advancing.value = true
            onContinue()
            advancing.value = false
        }
    }
}

/**
 * Bottom bar holding the screen's call to action in a padded column on the
 * theme's surface color.
 */
@Composable
fun BottomBar(content: @Composable ColumnScope.() -> Unit) {
    val glass = MaterialTheme.colorScheme.surface
    Surface(
        color = glass,
        tonalElevation = 0.dp,
        shadowElevation = 10.dp,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            content = content,
        )
    }
}

@Composable private fun ColumnScope.ContinueButton(
    lang: String, onContinue: () -> Unit,
    pickupChosen: Boolean, dropoffChosen: Boolean,
) {
    // The button stays disabled until both pickup and drop-off are chosen.
    SxButton(
        tr("x_continue", lang), onContinue,
        modifier = Modifier.fillMaxWidth(),
        enabled = pickupChosen && dropoffChosen,
        testTag = "send_continue_where",
    )
}
