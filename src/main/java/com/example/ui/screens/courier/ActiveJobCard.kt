/*
 * One running job of the ACTIVE tab: its timing line, the step it is at (picked up, delivered),
 * giving it back before pickup after a confirmation, calling the customer, the route on the map (road
 * route from the routing server, with the courier's position) or in a maps app, and the chat with the
 * sender with its unread count.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.ui.components.CourierJobMap
import com.example.ui.components.DeliveryTimingLine
import com.example.ui.components.ShieldConfirmationDialog
import com.example.ui.components.Translations
import com.example.ui.screens.DialPhone
import com.example.ui.screens.openRouteInMaps
import com.example.ui.theme.Compos
import com.example.ui.util.RoadRoute
import com.example.ui.util.currentLatLng
import com.example.ui.util.fetchRoadRoute
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay

/**
 * Draws the controls of one running job: its timing and error line, the step buttons, the
 * give-back confirmation, the call, route and chat buttons, the optional map, and the chat dialog.
 */
@Composable
fun LazyItemScope.ActiveJobActions(viewModel: DeliveryViewModel, lang: String, r: DeliveryRequest) {
    val context = LocalContext.current
    val timings by viewModel.deliveryTimings.collectAsState()
    val errors by viewModel.jobErrors.collectAsState()
    // The chat flow is remembered per r.id, so each recomposition does not create a new flow; it
    // starts as an empty list.
    val messages by remember(r.id) { viewModel.chatMessages(r.id) }.collectAsState(initial = emptyList())
    val seen = remember { CourierChatSeen(context) }
    // Only messages from the client count toward unread; CourierChatSeen compares this count with
    // what was last marked seen.
    val clientLines = messages.count { it.senderType == "CLIENT" }
    var chatOpen by rememberSaveable { mutableStateOf(false) }
    var confirmCancel by rememberSaveable { mutableStateOf(false) }
    var mapOpen by rememberSaveable { mutableStateOf(false) }
    // Uses the backend id when known and the local id otherwise, for test tags and seen-tracking.
    // Timings and errors are still looked up by r.id.
    val id = r.backendId ?: r.id

    // The chat is polled only while the job has a backend id, and polling restarts when either id
    // changes. chatOpen is read on each pass, so the interval is 4 s with the chat open and 15 s
    // without, and a switch takes effect after the current wait.
    LaunchedEffect(r.id, r.backendId) {
        while (r.backendId != null) {
            viewModel.pullChat(r, courier = true)
            delay(if (chatOpen) 4_000 else 15_000)
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        DeliveryTimingLine(lang, r.status, timings[r.id])
        errors[r.id]?.let { Text(it, color = Compos.Warn, modifier = Modifier.testTag("active_error_$id")) }
        if (r.status == "IN_TRANSIT") Text(Translations.get("picked_up_no_cancel", lang))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // ASSIGNED offers pickup and give back. Every other status offers only delivered, and
            // IN_TRANSIT also shows the no-cancel line above.
            if (r.status == "ASSIGNED") {
                Button(onClick = { viewModel.startTransit(r) }, modifier = Modifier.testTag("active_pickup_$id")) {
                    Text(Translations.get("stage_picked_up", lang))
                }
                OutlinedButton(onClick = { confirmCancel = true }, modifier = Modifier.testTag("active_cancel_$id")) {
                    Text(say(lang, "Give back", "Rendre", "إرجاع"))
                }
            } else {
                Button(onClick = { viewModel.completeJob(r) }, modifier = Modifier.testTag("active_complete_$id")) {
                    Text(Translations.get("stage_delivered", lang))
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Builds a DialPhone from this item scope and the context, then calls it with the
            // recipient's phone.
            TextButton(onClick = { DialPhone(this@ActiveJobActions, context)(r.recipientPhone) }, modifier = Modifier.testTag("active_call_$id")) {
                Text("📞 " + say(lang, "Call", "Appeler", "اتصال"))
            }
            TextButton(onClick = { mapOpen = !mapOpen }, modifier = Modifier.testTag("active_route_$id")) {
                Text("🗺 " + say(lang, "Route", "Itinéraire", "المسار"))
            }
            // The unread count shows in brackets on the chat button only when it is above zero.
            val unread = seen.unread(id, clientLines)
            TextButton(onClick = { chatOpen = true }, modifier = Modifier.testTag("active_chat_$id")) {
                Text("💬 " + say(lang, "Chat", "Chat", "دردشة") + if (unread > 0) " ($unread)" else "")
            }
        }
        // The map is composed only while open, so its route and position are loaded when it opens.
        if (mapOpen) ActiveJobMap(lang, r)
    }

    // releaseJob is reached only through this dialog's confirm button, which also closes the
    // dialog.
    if (confirmCancel) ShieldConfirmationDialog(
        onDismissRequest = { confirmCancel = false },
        onConfirm = { confirmCancel = false; viewModel.releaseJob(r) },
        title = say(lang, "Give this job back?", "Rendre cette course ?", "إرجاع هذا الطلب؟"),
        message = say(lang, "The job goes back to the feed and counts as a cancellation.",
            "La course retourne aux offres et compte comme une annulation.", "يعود الطلب إلى القائمة ويُحتسب إلغاءً."),
        confirmButtonText = say(lang, "Give back", "Rendre", "إرجاع"),
        dismissButtonText = say(lang, "Keep", "Garder", "إبقاء"),
        confirmButtonTestTag = "active_cancel_confirm",
    )

    if (chatOpen) {
        // While the chat is open, the current count of client lines is marked seen again each time
        // it changes, so lines that arrive while reading never count as unread.
        LaunchedEffect(clientLines) { seen.markSeen(id, clientLines) }
        // The draft lives inside the if, so it is dropped when the dialog closes.
        var text by rememberSaveable { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { chatOpen = false },
            title = { Text(say(lang, "Chat with the sender", "Chat avec l'expéditeur", "دردشة مع المرسل")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 280.dp).testTag("active_chat_lines")) {
                        items(messages, key = { it.id }) { m -> Text("${m.senderName}: ${m.text}") }
                    }
                    OutlinedTextField(text, { text = it }, placeholder = { Text(Translations.get("chat_placeholder", lang)) },
                        modifier = Modifier.fillMaxWidth().testTag("active_chat_input"))
                }
            },
            confirmButton = {
                Button(onClick = { viewModel.sendMessage(r.id, text, "COURIER"); text = "" }, modifier = Modifier.testTag("active_chat_send")) {
                    Text(say(lang, "Send", "Envoyer", "إرسال"))
                }
            },
            dismissButton = { TextButton(onClick = { chatOpen = false }, modifier = Modifier.testTag("active_chat_close")) { Text(say(lang, "Close", "Fermer", "إغلاق")) } },
        )
    }
}

/** Both ends on the map with the road route between them, its length and time, and the courier's position. */
@Composable
private fun ActiveJobMap(lang: String, r: DeliveryRequest) {
    // Builds pickup and dropoff as pairs only when both their latitude and longitude are present.
    val context = LocalContext.current
    val pickup = r.pickupLat?.let { lat -> r.pickupLng?.let { lat to it } }
    val dropoff = r.dropoffLat?.let { lat -> r.dropoffLng?.let { lat to it } }
    var route by remember(r.id) { mutableStateOf<RoadRoute?>(null) }
    var courier by remember(r.id) { mutableStateOf<Pair<Double, Double>?>(null) }
    // Runs once per job id. The route is fetched only when both ends are known, and the courier's
    // position is fetched after it, so the position waits for the route call.
    LaunchedEffect(r.id) {
        if (pickup != null && dropoff != null) route = fetchRoadRoute(pickup, dropoff)
        courier = currentLatLng(context)
    }
    CourierJobMap(pickup, dropoff, Modifier.fillMaxWidth().height(220.dp).testTag("active_map"), courierPoint = courier, routePoints = route?.points)
    // A route of 12.34 km taking 25 min reads "12.3 km · 25 min".
    route?.let { Text("%.1f km · %d min".format(it.distanceKm, it.durationMin), modifier = Modifier.testTag("active_route_length")) }
    // Hands the raw coordinates and addresses to an outside maps app, whether or not they were
    // usable for the route above.
    TextButton(onClick = { openRouteInMaps(context, r.pickupLat, r.pickupLng, r.dropoffLat, r.dropoffLng, r.pickupAddress, r.dropoffAddress) }) {
        Text(Translations.get("navigate_dropoff", lang))
    }
}

/**
 * "fr" and "ar" pick their own string; any other code falls back to English.
 */
private fun say(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
