/*
 * The sender's orders and account. The list is SenderScreen's senderOrders; live orders are read
 * from the server every few seconds into their local rows. An opened order shows its banner, the
 * map with the courier's last position, the tracking link, the cancellation with its cost and,
 * once delivered, the courier rating.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.TrackLinkAnswer
import com.example.data.model.DeliveryRequest
import com.example.data.model.isLongDistance
import com.example.ui.components.CourierJobMap
import com.example.ui.components.CourierRatingComponent
import com.example.ui.components.cancelWarningLines
import com.example.ui.screens.LIVE_STATUSES
import com.example.ui.screens.OpenTrackingAction
import com.example.ui.screens.senderOrders
import com.example.ui.screens.speedKey
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.ui.viewmodel.fetchTrackLink
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The translation key comes from the lower-cased status; for example "PENDING" reads
 * "status_pending".
 */
private fun statusText(status: String, lang: String) = tr("status_" + status.lowercase(), lang)

/** The banner of a live order: its status, and the courier once one has it. */
private fun trackBannerFor(r: DeliveryRequest, lang: String) = TrackBanner(
    statusText(r.status, lang),
    r.driverName?.let { "${tr("courier_label", lang)}: $it" } ?: tr("status_pending", lang),
)

/**
 * Shows either the sender's order list or, when openOrder matches one of those orders, that
 * order's detail. onOpen(null) returns to the list.
 */
@Composable
internal fun SenderOrdersPage(
    vm: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    lang: String,
    chrome: SxChrome,
    openOrder: Long?,
    onOpen: (Long?) -> Unit,
) {
    val privacy by vm.privacySettings.collectAsState()
    val mine by vm.senderBookings.collectAsState()
    // The order list is recomputed only when the requests, the registered courier id or the
    // sender's bookings change.
    val orders = remember(requests, privacy.registeredCourierId, mine) { senderOrders(requests, privacy.registeredCourierId, mine) }
    // Only orders with a server id can be refreshed, so live orders without a backendId are left
    // out.
    val live = orders.filter { it.status in LIVE_STATUSES && it.backendId != null }
    // Follows the live orders; the loop restarts when the set of live orders changes.
    LaunchedEffect(live.map { it.id }) {
        while (live.isNotEmpty()) {
            live.forEach { r -> vm.allRequests.value.firstOrNull { it.id == r.id }?.let { vm.refreshSenderOrder(it) } }
            // Rounds start at least five seconds apart.
            delay(5_000)
        }
    }
    // When openOrder matches none of the orders, open is null and the list shows instead of a
    // detail.
    val open = orders.firstOrNull { it.id == openOrder }
    Column(Modifier.fillMaxSize()) {
        // The outer let turns a non-null open into a back callback and keeps it null otherwise, so
        // the back button appears only in the detail view.
        SxHeader(eyebrow = tr("your_deliveries", lang), chrome = chrome,
            onBack = open?.let { { onOpen(null) } }, backLabel = tr("x_back", lang))
        if (open != null) {
            OrderDetail(vm, open, lang)
        } else if (orders.isEmpty()) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(tr("track_empty_title", lang), fontSize = Sx.title, fontWeight = FontWeight.Bold)
                Text(tr("track_empty_sub", lang), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().testTag("sender_orders")) {
                // Keying rows by id keeps each row's identity stable while the refresh loop
                // rewrites statuses.
                items(orders, key = { it.id }) { r ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onOpen(r.id) }.padding(16.dp).testTag("sender_order_${r.backendId}"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(r.dropoffAddress, fontWeight = FontWeight.Bold, maxLines = 1)
                            // The subtitle joins the translated status and the delivery speed key
                            // derived from deliveryOption.
                            Text("${statusText(r.status, lang)} · ${tr(speedKey(r.deliveryOption), lang)}",
                                fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Text(sxMoney(r.price, lang), fontWeight = FontWeight.Bold)
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}

@Composable
private fun OrderDetail(vm: DeliveryViewModel, order: DeliveryRequest, lang: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val phone by vm.senderPhoneInput.collectAsState()
    // The flag uses plain remember, so an open cancel dialog closes when the screen is recreated.
    var confirmCancel by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().testTag("sender_order_detail"), contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            val banner = trackBannerFor(order, lang)
            SxCard(Modifier.testTag("sender_order_status"), bg = Sx.blueSoft, borderColor = Sx.blue.copy(alpha = 0.4f)) {
                Text(banner.title, fontSize = Sx.title, fontWeight = FontWeight.ExtraBold)
                Text(banner.text, fontSize = Sx.body)
                Text("${order.pickupAddress} → ${order.dropoffAddress}", fontSize = Sx.small)
                Text("${tr("total_price", lang)}: ${sxMoney(order.price, lang)}", fontSize = Sx.small)
            }
        }
        item {
            // A point exists only when both its latitude and its longitude are present; a missing
            // half drops that point from the map.
            val pickup = order.pickupLat?.let { la -> order.pickupLng?.let { la to it } }
            val dropoff = order.dropoffLat?.let { la -> order.dropoffLng?.let { la to it } }
            val courier = order.courierLat?.let { la -> order.courierLng?.let { la to it } }
            CourierJobMap(pickup, dropoff, Modifier.fillMaxWidth().height(220.dp), courierPoint = courier)
        }
        // Codes are looked up only for long-distance orders that have a server id. The lookup runs
        // each time the list content is rebuilt.
        val codes = order.backendId?.takeIf { order.isLongDistance() }?.let { vm.ldCodes(it) }
        if (codes != null) item {
            SxCard(Modifier.testTag("sender_ld_codes"), bg = Sx.blueSoft, borderColor = Sx.blue.copy(alpha = 0.4f)) {
                codes.pickup?.let { Text(String.format(tr("ld_code_pickup", lang), it), fontSize = Sx.body) }
                codes.delivery?.let { Text(String.format(tr("ld_code_delivery", lang), it), fontSize = Sx.body, fontWeight = FontWeight.Bold) }
            }
            // backendId cannot be null here, because codes is non-null only when backendId was.
            // The share message and button appear only when a delivery code exists.
            codes.delivery?.let { code ->
                val text = LdShare.recipientMessage(lang, order.backendId!!, "${order.pickupAddress} → ${order.dropoffAddress}", code, order.senderName)
                SxButton(tr("ld_share_recipient", lang), { LdShare.whatsApp(context, order.recipientPhone, text) },
                    Modifier.fillMaxWidth(), testTag = "sender_ld_share", kind = SxKind.SECONDARY)
            }
        }
        // The tracking link is offered only while the order is live and known to the server.
        if (order.backendId != null && order.status in LIVE_STATUSES) item {
            val open = OpenTrackingAction(this, context)
            SxButton(tr("tab_track", lang), {
                // The link is requested with the sender's phone as currently entered. Only a Link
                // answer opens a page; any other answer does nothing.
                scope.launch { (vm.fetchTrackLink(order.backendId, phone) as? TrackLinkAnswer.Link)?.let { open(it.url) } }
            }, Modifier.fillMaxWidth(), testTag = "sender_track_link", kind = SxKind.SECONDARY)
        }
        // Cancelling is offered only while the order is PENDING or ASSIGNED.
        if (order.status == "PENDING" || order.status == "ASSIGNED") item {
            SxButton(tr("cancel_shipment", lang), { confirmCancel = true }, Modifier.fillMaxWidth(),
                testTag = "sender_cancel", kind = SxKind.DANGER)
        }
        // Rating appears only once the order is DELIVERED. It shows any stored rating and review,
        // and its second argument is null.
        if (order.status == "DELIVERED") item {
            CourierRatingComponent(order.driverName, null, order.rating, order.review, lang,
                onSubmit = { rating, review -> scope.launch { vm.rateSenderOrder(order, rating, review) } })
        }
    }
    if (confirmCancel) {
        // The cancel quote and its warning lines are computed from the current time each time the
        // dialog recomposes, so the stated cost follows the clock. The two currentTimeMillis calls
        // are separate reads.
        val lines = cancelWarningLines(lang, vm.senderCancelQuote(order, System.currentTimeMillis()), System.currentTimeMillis())
        AlertDialog(
            onDismissRequest = { confirmCancel = false },
            title = { Text(tr("cancel_confirm_title", lang)) },
            text = { Column { lines.forEach { Text("• $it") } } },
            confirmButton = {
                TextButton({ confirmCancel = false; scope.launch { vm.cancelSenderOrder(order) } }, Modifier.testTag("sender_cancel_confirm")) {
                    // The dialog closes before the cancel request runs, and this screen does not
                    // check the request's result.
                    Text(tr("cancel_shipment", lang))
                }
            },
            dismissButton = { TextButton({ confirmCancel = false }) { Text(tr("close", lang)) } },
        )
    }
}

/** The sender's name and phone, and "not you?" to forget them on this device. */
@Composable
internal fun SenderAccountPage(vm: DeliveryViewModel, lang: String, chrome: SxChrome, onDone: () -> Unit) {
    val name by vm.senderNameInput.collectAsState()
    val phone by vm.senderPhoneInput.collectAsState()
    Column(Modifier.fillMaxSize()) {
        SxHeader(eyebrow = tr("tab_account", lang), chrome = chrome, onBack = onDone, backLabel = tr("x_back", lang))
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SxLabel(tr("sending_as", lang))
            // An empty name shows a dash; the phone is shown as stored, even when empty.
            Text(name.ifBlank { "—" }, fontSize = Sx.title, fontWeight = FontWeight.Bold)
            Text(phone, fontSize = Sx.body)
            // "Not you?" appears only when a name is stored. After forgetting the sender it
            // returns to the Send page through onDone.
            if (name.isNotBlank()) SxButton(tr("not_you", lang), { vm.forgetSender(); onDone() }, testTag = "sender_forget", kind = SxKind.TEXT)
        }
    }
}
