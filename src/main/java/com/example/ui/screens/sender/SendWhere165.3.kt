/*
 * Lets a sender set a pickup and a drop-off point, then computes the route and moves on to the
 * next step. Each place can be typed into a search field, tapped from a short list of recent or
 * announced places, or pinned on a full-screen map. Every path ends in chooseSpot, which writes to
 * DeliveryViewModel. The screen collects the view model's flows, so each choice recomposes the
 * cards, the gate and the button label. A chosen drop-off starts vm.computeRoute() right away and
 * then onContinue. The map modal is drawn over the column only while mapFor is non-null.
 */
package com.example.ui.screens.sender

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.PublicAnnouncedTrip
import com.example.ui.util.RoadRoute
import com.example.ui.util.hasLocationPermission
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

/**
 * Composable for the "where" step; all state lives in vm except local UI flags, onBack leaves
 * unchanged, and onContinue is only called from coroutines after vm.computeRoute() has returned.
 */
@Composable
fun WhereScreen(
    vm: DeliveryViewModel,
    onBack: () -> Unit,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier
) {
    val c = LocalSiteTokens.current
    val lang = LocalAppLanguage.current
    val ctx = LocalContext.current
    // Each collectAsState read recomposes the screen when the flow emits, so the labels, the gate
    // and the pick lists always reflect the view model's latest values.
    val pickup by vm.pickupAddress.collectAsState()
    val dropoff by vm.senderDropoff.collectAsState()
    val pickupPoint by vm.senderPickupLatLng.collectAsState()
    val dropoffPoint by vm.senderDropoffLatLng.collectAsState()
    // Only flips when the sender deliberately chose the spot.
    val pickupChosen by vm.pickupChosen.collectAsState()
    val dropoffChosen by vm.dropoffChosen.collectAsState()
    // Set when the GPS read failed, e.g. when location permission was refused.
    val gpsFailed by vm.pickupGpsFailed.collectAsState()
    // While true, the bottom button shows the GPS-locating text, because that branch comes first
    // in its `when`.
    val locating by vm.locating.collectAsState()
    val cityMax by vm.city165Max.collectAsState()
    val scope = rememberCoroutineScope()
    val ldEnabled by vm.ldEnabled.collectAsState()
    val ldRules by vm.ldRules.collectAsState()
    val ldForm by vm.ldForm.collectAsState()
    val ldQuote by vm.ldQuote.collectAsState()
    // True while the sender has reopened the pickup search after a pickup was already chosen; the
    // field and its extra Back button show instead of the picked row.
    var editingPickup by remember { mutableStateOf(false) }
    // Set to true when the GPS fix is taken as departure, and set back to false whenever a pickup
    // is picked from a list, the search or the map.
    var gpsDeparture by remember { mutableStateOf(false) }
    // Location-permission ask for the GPS departure point.
    val permission = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Permission granted: the same GPS path as useGpsDeparture runs. A refusal instead
            // sets pickupGpsFailed to true.
            gpsDeparture = true
            vm.useMyLocation()
        } else vm.pickupGpsFailed.value = true
    }
    // Live type-to-search text for the two address fields.
    var pickupQuery by remember { mutableStateOf("") }
    var dropoffQuery by remember { mutableStateOf("") }
    // Which field opened the full-width map-pick modal (null = closed).
    var mapFor by remember { mutableStateOf<String?>(null) }
    // True while a route computation launched from this screen runs; it changes the button label
    // and disables the button.
    var advancing by remember { mutableStateOf(false) }
    // Trips already announced by others, used for the pick lists.
    var announcedTrips by remember { mutableStateOf<List<PublicAnnouncedTrip>>(emptyList()) }
    // Uses the GPS fix as departure, asking for location permission first when it is missing.
    val useGpsDeparture: () -> Unit = remember {
        {
            editingPickup = false
            // With permission already held, the fix is read at once. Otherwise only the permission
            // dialog is launched, and the launcher callback above finishes the job.
            if (hasLocationPermission(ctx)) {
                gpsDeparture = true
                vm.useMyLocation()
            } else {
                permission.launch(android.Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }
    var route by remember { mutableStateOf<RoadRoute?>(null) }
    // A chosen drop-off is the whole delivery point: compute the route and advance.
    val pickDropoff = remember {
        { label: String, lat: Double, lng: Double ->
            chooseSpot(vm, false, label, lat, lng)
            // Clearing the query closes the drop-off search suggestions once a place is chosen.
            dropoffQuery = ""
            // Order matters: onContinue runs only after computeRoute returns, and advancing stays
            // true for that whole time, so the button stays disabled and reads "preparing route".
            scope.launch { advancing = true; vm.computeRoute(); onContinue(); advancing = false }
        }
    }
    val pickPickup = remember {
        { label: String, lat: Double, lng: Double ->
            gpsDeparture = false
            // Unlike pickDropoff, a pickup choice never advances; it only clears the search text
            // and leaves edit mode so the picked row shows.
            chooseSpot(vm, true, label, lat, lng); pickupQuery = ""; editingPickup = false
        }
    }
    // Continue needs both addresses chosen and both pins resolved.
    val canContinue = remember(pickupChosen, dropoffChosen, pickupPoint, dropoffPoint) {
        // The remember keys are the four inputs, so the gate is recomputed only when one of them
        // changes.
        canContinueWhere(pickupChosen, dropoffChosen, pickupPoint, dropoffPoint)
    }
    // Runs on first composition and again each time cityMax changes.
    LaunchedEffect(cityMax) { vm.loadCity165Max() }
    // Refetches announced trips whenever the pickup text or the drop-off text changes; a change of
    // key cancels the fetch still running before the next one starts.
    LaunchedEffect(pickup, dropoff) {
        announcedTrips = vm.fetchPublicAnnouncedTrips()
    }
    val recentAddrs by vm.recentAddresses.collectAsState()
    // Both quick-pick lists are capped at four entries, and their onPick indexes go into the same
    // capped list.
    val recentPickups = remember(recentAddrs, announcedTrips) {
        DeliveryViewModel.announcedPickups(announcedTrips, recentAddrs).take(4)
    }
    val recentDropoffs = remember(recentAddrs, announcedTrips) {
        DeliveryViewModel.announcedRecent(announcedTrips, recentAddrs).take(4)
    }
    val recentAround = remember(recentAddrs, announcedTrips, dropoffPoint, pickupPoint) {
        // Centres the nearby list on the drop-off pin when it exists, else on the pickup pin. For
        // example, with only a pickup pin set, places are ranked around the pickup.
        DeliveryViewModel.announcedAround(announcedTrips, dropoffPoint ?: pickupPoint, recentAddrs)
    }

    Column(
        modifier
            .fillMaxSize()
            .background(c.background)
            .systemBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 18.dp, vertical = 14.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            TextButton(onClick = onBack, contentPadding = PaddingValues(horizontal = 6.dp)) {
                Text(tr("x_back", lang), fontSize = Sx.body, fontWeight = FontWeight.Bold, color = c.textSecondary)
            }
            Text(tr("x_places", lang), fontSize = Sx.body, fontWeight = FontWeight.Black, color = c.textPrimary)
            // Same width as the Back button area, so the title stays centred under SpaceBetween.
            Spacer(Modifier.width(56.dp))
        }
        Spacer(Modifier.height(10.dp))

        // weight(1f) gives the scrolling cards all the height left between the header and the
        // bottom ad and button.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(22.dp))
                    .background(c.surface)
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A chosen pickup reads as a picked row; tapping it reopens the search.
                if (!editingPickup && pickupChosen) {
                    // A blank pickup text shows the localized current-location label instead of an
                    // empty name.
                    SenderPickedRow(
                        icon = "●", color = c.success,
                        name = pickup.ifBlank { tr("x_my_current_location", lang) },
                        onDismiss = { editingPickup = true },
                        dismissTint = c.success
                    )
                } else {
                    RegisteredPickupField(
                        savedKey = vm.selectedAddressKey.collectAsState().value,
                        addresses = vm.addresses.collectAsState().value,
                        query = pickupQuery,
                        onQueryChange = { pickupQuery = it },
                        onPick = pickPickup,
                        enabled = true,
                        index = 0,
                        lang = lang,
                        onUseGpsDeparture = useGpsDeparture
                    )
                    RecentPlacesRow(
                        places = recentPickups,
                        onPick = { i ->
                            val place = recentPickups[i]
                            pickPickup(place.label, place.lat, place.lng)
                        }
                    )
                    // The string must be exactly "PICKUP"; the modal treats any other non-null
                    // value as the drop-off side.
                    TextButton(onClick = { mapFor = "PICKUP" }) {
                        Text("\uD83D\uDDFA " + tr("x_map_pick", lang), fontSize = Sx.body, fontWeight = FontWeight.Bold)
                    }
                    if (editingPickup) {
                        TextButton(onClick = { editingPickup = false }) {
                            Text(tr("x_back", lang), fontSize = Sx.body, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // onClear resets the drop-off text, pin and chosen flag together. The false passed
                // to forgetLocated matches the false that chooseSpot gets for the drop-off side.
                SendingToCard(
                    value = dropoff.orEmpty(),
                    onClear = {
                        vm.senderDropoff.value = null
                        vm.senderDropoffLatLng.value = null
                        vm.dropoffChosen.value = false
                        forgetLocated(vm, false)
                    },
                    dropoffPin = dropoffPoint,
                    query = dropoffQuery,
                    onQueryChange = { dropoffQuery = it },
                    onResolve = pickDropoff,
                    around = recentAround,
                    onPickAround = pickDropoff,
                    onDropAndComplete = { label, lat, lng ->
                        // Places the drop pin and builds the public trip request in one step.
                        vm.submitLdRequestForDrop(label, lat, lng, lang)
                    },
                    index = 1,
                    lang = lang,
                    ldEnabled = ldEnabled,
                    ldRules = ldRules,
                    ldForm = ldForm,
                    ldQuote = ldQuote,
                    onLdPatch = { vm.patchLdForm(it) }
                )
                RecentPlacesRow(
                    places = recentDropoffs,
                    onPick = { i ->
                        val place = recentDropoffs[i]
                        pickDropoff(place.label, place.lat, place.lng)
                    }
                )
                // Opens the same modal as the pickup map button, but for the drop-off side.
                TextButton(onClick = { mapFor = "DROPOFF" }) {
                    Text("\uD83D\uDDFA " + tr("x_map_pick", lang), fontSize = Sx.body, fontWeight = FontWeight.Bold)
                }
                if (dropoffChosen) {
                    // The dismiss action repeats the card's onClear, so both ways of removing the
                    // drop-off leave the same state.
                    SenderPickedRow(
                        icon = "🏁", color = c.accent,
                        name = dropoff.orEmpty(),
                        onDismiss = {
                            vm.senderDropoff.value = null
                            vm.senderDropoffLatLng.value = null
                            vm.dropoffChosen.value = false
                            forgetLocated(vm, false)
                        },
                        dismissTint = c.accent
                    )
                }
            }
        }

        SiteAdButton(adKey = "senderWhere", Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))

        // Label priority follows the order of the `when`: locating, then preparing, then a missing
        // pickup text, drop-off text, pickup pin, drop-off pin. For example, with both texts set
        // but no pickup pin, the GPS-retry hint shows.
        DarkTextButton(
            text = when {
                locating -> tr("x_locating_gps", lang)
                advancing -> tr("x_preparing_route", lang)
                pickup.isBlank() -> tr("x_set_pickup_address", lang)
                dropoff.isNullOrBlank() -> tr("x_where_to_send", lang)
                pickupPoint == null -> tr("x_gps_not_synced_retry", lang)
                dropoffPoint == null -> tr("x_tap_pin_retry_route", lang)
                else -> tr("x_continue", lang)
            },
            onClick = {
                editingPickup = false
                // 1) Pin the pickup from live GPS.
                vm.useMyLocation()
                // 2) Compute the route; `advancing` shows "preparing route" on the
                //    button while it runs.
                scope.launch {
                    // This is the same launch sequence as pickDropoff, so advancing guards the
                    // button the same way.
                    advancing = true
                    vm.computeRoute()
                    onContinue()
                    advancing = false
                }
            },
            enabled = canContinue && !advancing,
            modifier = Modifier.fillMaxWidth()
        )
    }

    // ── Full-width map-pick modal ───────────────────────────────────────
    val picking = mapFor
    // The modal is composed after the main Column in the same scope, so it draws on top of it and
    // covers the screen.
    if (picking != null) {
        val isPickup = picking == "PICKUP"
        // The handler is registered only while the modal is shown, so system Back closes the map
        // instead of leaving the screen.
        androidx.activity.compose.BackHandler { mapFor = null }
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.White.copy(alpha = 0.96f))
                .systemBarsPadding()
                .semantics { contentDescription = "full-width-map" }
        ) {
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The emoji and the title key both follow isPickup, so a single flag sets the
                    // whole header.
                    Text(
                        (if (isPickup) "📍 " else "🏁 ") + tr(if (isPickup) "x_pick_pickup_title" else "x_pick_dropoff_title", lang),
                        color = c.textPrimary, fontWeight = FontWeight.Black, fontSize = 16.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // Cancel only closes the modal; pins chosen earlier stay as they were.
                    TextButton(onClick = { mapFor = null }) {
                        Text(tr("x_cancel", lang), color = c.accent, fontWeight = FontWeight.Bold)
                    }
                }
                // Starts at this screen's current pickup / drop-off points.
                UnifiedAddressLookupMap(
                    title = if (isPickup) tr("x_pick_pickup_title", lang) else tr("x_pick_dropoff_title", lang),
                    initialPoint = if (isPickup) pickupPoint else dropoffPoint,
                    pickupLatLng = pickupPoint,
                    dropoffLatLng = dropoffPoint,
                    selectedEnd = if (isPickup) "pickup" else "dropoff",
                    onConfirm = { lat, lng, label ->
                        chooseSpot(vm, isPickup, label, lat, lng)
                        if (isPickup) { pickupQuery = ""; gpsDeparture = false; editingPickup = false }
                        else dropoffQuery = ""
                        mapFor = null
                        // A drop-off pick advances when the gate allows it; otherwise
                        // tell the user the pin was saved but continuing is not possible yet.
                        if (!isPickup && canContinue) {
                            // canContinue here was read during the last composition, before
                            // chooseSpot ran in this callback. This is the same
                            // route-then-continue sequence used elsewhere.
                            scope.launch {
                                advancing = true
                                vm.computeRoute()
                                onContinue()
                                advancing = false
                            }
                        } else if (!canContinue) {
                            // The toast shows whenever that gate value is false, whether the side
                            // is pickup or drop-off; a pickup pick with the gate open shows
                            // nothing and stays on this screen.
                            android.widget.Toast.makeText(
                                ctx,
                                tr("x_pin_saved_gate_off", lang),
                                android.widget.Toast.LENGTH_LONG
                            ).show()
                        }
                    },
                    onCancel = { mapFor = null },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    initialLabel = if (isPickup) pickup else dropoff.orEmpty()
                )
            }
        }
    }
}
