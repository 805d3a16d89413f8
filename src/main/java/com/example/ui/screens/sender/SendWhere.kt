/*
 * Clears and sets a pickup or drop-off spot on the delivery view model, then lets a caller briefly
 * wait for long-distance reach to appear. chooseSpot clears the old reach fields before storing
 * the spot and starting the lookup.
 */
package com.example.ui.screens.sender

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.api.GrowthApi
import com.example.api.LdQuote
import com.example.api.PublicAnnouncedTrip
import com.example.api.Wilaya
import com.example.data.model.DeliveryRequest
import com.example.data.model.ReachState
import com.example.ui.components.CourierJobMap
import com.example.ui.components.GoogleBookingMap
import com.example.ui.components.OsmBookingMap
import com.example.ui.components.fmt
import com.example.ui.components.isGoogleMapsAvailable
import com.example.ui.components.recentPlaces
import com.example.ui.util.PlaceResult
import com.example.ui.util.RefusalTexts
import com.example.ui.util.RoadRoute
import com.example.ui.util.fetchRoadRoute
import com.example.ui.util.hasLocationPermission
import com.example.ui.util.haversineKm
import com.example.ui.util.searchPlaces
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.ui.viewmodel.announcedAround
import com.example.ui.viewmodel.announcedPickups
import com.example.ui.viewmodel.announcedRecent
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

fun forgetLocated(vm: DeliveryViewModel, pickup: Boolean) {
    vm.ldForm.value = if (pickup) {
        vm.ldForm.value.copy(
            pickupReach = null,
            pickupTransitMinutes = null,
            pickupEnteredMinutes = null,
        )
    } else {
        vm.ldForm.value.copy(
            deliveryReach = null,
            deliveryTransitMinutes = null,
            deliveryEnteredMinutes = null,
        )
    }
}

fun chooseSpot(
    vm: DeliveryViewModel,
    pickup: Boolean,
    label: String,
    lat: Double,
    lng: Double,
) {
    // Clearing first means reach left from the previous spot is not shown while the new lookup
    // runs.
    forgetLocated(vm, pickup)
    if (pickup) vm.setPickupLocation(label, lat, lng)
    else vm.setDropoffLocation(label, lat, lng)
    vm.locateForLongDistance(pickup, lat, lng)
}

/** Wait (briefly) for a freshly located spot to show its reach. */
suspend fun awaitReach(vm: DeliveryViewModel) {
    // Returns at once when the rules are null or disabled.
    if (vm.ldRules.value?.enabled != true) return
    // Gives up after 2500 ms. The null result of a timeout is ignored.
    withTimeoutOrNull(2500) {
        vm.ldForm.first {
            // Either side's reach ends the wait, so a reach already set on the other side returns
            // at once.
            it.pickupReach != null || it.deliveryReach != null
        }
    }
}

/*
 * Drives the first step of a three-step send flow, where the sender chooses a pickup and a dropoff
 * point. The screen reads the view model's state flows and writes back through its pick, correct
 * and locate calls. Local saveable state tracks which search field is open and whether the pickup
 * came from GPS. Effects started from composition fetch rules, announced trips, long-distance
 * locations, the road route and the quote. Picking a dropoff starts a reach check whose callback
 * moves on through onContinue. A map dialog, keyed by the mapFor slot, feeds both points through
 * the same rules as the search results.
 */

@Composable
fun WhereScreen(
    vm: DeliveryViewModel,
    lang: String,
    requests: List<DeliveryRequest>,
    chrome: SxChrome,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val pickup          by vm.senderPickup.collectAsState()
    val dropoff         by vm.senderDropoff.collectAsState()
    val pickupPoint     by vm.senderPickupLatLng.collectAsState()
    val dropoffPoint    by vm.senderDropoffLatLng.collectAsState()
    val pickupChosen    by vm.pickupChosen.collectAsState()
    val dropoffChosen   by vm.dropoffChosen.collectAsState()
    val gpsFailed       by vm.pickupGpsFailed.collectAsState()
    val locating        by vm.locating.collectAsState()
    val cityMax         by vm.cityMaxKm.collectAsState()
    val ldEnabled       by vm.longDistanceEnabled.collectAsState()
    val ldRules         by vm.ldRules.collectAsState()
    val ldForm          by vm.ldForm.collectAsState()
    val ldQuote         by vm.ldQuote.collectAsState()

    // editingPickup reopens the pickup search while a pickup is already chosen. gpsDeparture
    // records that the current pickup came from the device location, so later picks correct it
    // instead of replacing it.
    var editingPickup by rememberSaveable { mutableStateOf(false) }
    var gpsDeparture by rememberSaveable { mutableStateOf(false) }
    var pickupQuery by rememberSaveable { mutableStateOf("") }
    var dropoffQuery by rememberSaveable { mutableStateOf("") }
    var mapFor by rememberSaveable { mutableStateOf<String?>(null) }
    // advancing is not saveable. After a configuration change it starts false again even if a
    // reach check was still pending.
    var advancing by remember { mutableStateOf(false) }
    var announcedTrips by remember { mutableStateOf<List<PublicAnnouncedTrip>>(emptyList()) }

    // Runs once per entry into composition. A failed trips call leaves announcedTrips empty, which
    // hides the trips panel.
    LaunchedEffect(Unit) {
        vm.refreshLongDistanceRules()
        vm.refreshPricingRules()
        GrowthApi.publicAnnouncedTrips().onSuccess { announcedTrips = it }
    }

    // Locate the pickup point for long-distance rules once they are enabled and it isn't located yet.
    val ptPickup     = pickupPoint
    // Re-runs when the rules toggle, the point changes or the located result changes. The null
    // check on pickupWilayaCode stops it from locating again once a result exists.
    LaunchedEffect(ldRules?.enabled, ptPickup, ldForm.pickupWilayaCode) {
        val p = pickupPoint
        if (ldRules?.enabled == true && p != null && ldForm.pickupWilayaCode == null) {
            vm.locateForLongDistance(true, p.first.toDouble(), p.second.toDouble())
        }
    }
    val ptDropoff     = dropoffPoint
    // Mirrors the pickup effect for the dropoff, passing false as the first argument.
    LaunchedEffect(ldRules?.enabled, ptDropoff, ldForm.dropoffWilayaCode) {
        val d = dropoffPoint
        if (ldRules?.enabled == true && d != null && ldForm.dropoffWilayaCode == null) {
            vm.locateForLongDistance(false, d.first.toDouble(), d.second.toDouble())
        }
    }

    // Only a granted permission acts. A denial leaves the pickup form as it is and shows no
    // message.
    val locPerm = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) { gpsDeparture = true; vm.useMyLocation() }
    }
    // With permission it closes the search and starts GPS at once. Without it, the launcher
    // callback above finishes the job once the user grants access.
    fun locateMe() {
        if (hasLocationPermission(context)) {
            editingPickup = false
            gpsDeparture = true; vm.useMyLocation()
        } else {
            locPerm.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }
    // Auto-locates on the first composition only. It reads the flows' current values directly and
    // never asks for permission, so a user who has not granted it sees the manual form.
    LaunchedEffect(Unit) {
        if (!vm.pickupChosen.value && !vm.locating.value &&
            hasLocationPermission(context)
        ) {
            gpsDeparture = true; vm.useMyLocation()
        }
    }

    // Both lists are cached until the requests list changes. The chips below index back into these
    // same lists, so their order must match the labels passed in.
    val recentDropoffs = remember(requests) { recentPlaces(requests, false) }
    val recentPickups = remember(requests) { recentPlaces(requests, true) }

    val routeReady = ptPickup != null && ptDropoff != null

    // Reach of the current route, recomputed when a point, the city limit or the long-distance state changes.
    val reach: ReachState = remember(
        pickupPoint, dropoffPoint, cityMax, ldEnabled, ldRules, ldForm.pickupWilayaCode, ldForm.dropoffWilayaCode
    ) { vm.cityReach() }
    // The quote is refreshed only for an OtherWilaya reach with ldOpen set. The effect re-runs
    // whenever reach compares unequal to its previous value.
    LaunchedEffect(reach) {
        val r = reach
        if (r is ReachState.OtherWilaya && r.ldOpen) vm.refreshLdQuote()
    }

    // Road route between both points, refetched whenever either point changes.
    var route by remember { mutableStateOf<RoadRoute?>(null) }
    // Clearing route first makes the map and summary fall back to the estimate while a fetch runs.
    // If a point changes mid-fetch, LaunchedEffect cancels the old coroutine, so a stale route is
    // never stored.
    LaunchedEffect(ptPickup, ptDropoff) {
        route = null
        val a = pickupPoint; val b = dropoffPoint
        if (a != null && b != null) route = fetchRoadRoute(a, b)
    }

    // Choosing a dropoff also advances the flow when the route stays a city delivery; otherwise the
    // reach panel below takes over. The advancing guard keeps a second pick from starting another
    // reach check while one is pending.
    fun pickDropoff(name: String, lat: Double, lon: Double) {
        vm.pickPlace(false, name, lat, lon); dropoffQuery = ""
        if (!advancing) {
            advancing = true
            vm.checkCityReach { reach, _ -> advancing = false; if (!reach.blocksCityForm) onContinue() }
        }
    }
    // For a GPS departure the picked place corrects the located point and keeps gpsDeparture set.
    // The card then still reads as "from here", with the place name shown as detail.
    fun pickPickup(name: String, lat: Double, lon: Double) {
        if (gpsDeparture) {
            vm.correctDeparture(lat, lon, name)
        } else {
            vm.pickPlace(true, name, lat, lon)
        }
        pickupQuery = ""
        editingPickup = false
    }

    // The weighted inner column scrolls, while the bottom bar sits outside it and stays visible.
    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).testTag("send_where_root"),
            verticalArrangement = Arrangement.Top
        ) {
        SxHeader(
            eyebrow = tr("x_s1_title", lang),
            hint = tr("x_s1_meta", lang),
            chrome = chrome,
            step = 1 to 3,
            testTag = "send_title_where"
        )

        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {

            // ── Pickup point: a card once chosen, otherwise search, recent places, GPS and map.
            if (pickupChosen && !editingPickup) {
                SpotCard(
                    label = tr("x_from", lang), dot = Sx.green,
                    bg = Sx.greenSoft,
                    title = if (gpsDeparture) tr("x_from_here", lang) else pickup ?: "",
                    sub = if (gpsDeparture) pickup else null,
                    change = tr("x_change", lang),
                    onChange = { editingPickup = true },
                    tag = "send_pickup_card"
                )
            } else {
                SxLabel(tr("x_from", lang))
                PlaceSearchField(
                    value = pickupQuery,
                    onValue = { pickupQuery = it },
                    placeholder = tr("x_from_ph", lang),
                    tag = "send_pickup_input"
                )
                PlaceResultsFor(pickupQuery, ::pickPickup, "send_pickup_result")
                if (pickupQuery.isBlank()) {
                    RecentChips(recentPickups.map { it.label }, tr("x_recent", lang), "send_pickup_recent") { i ->
                        val c = recentPickups[i]
                        pickPickup(c.label, c.lat, c.lng)
                    }
                    SxButton(
                        label = tr(if (locating) "localising" else "x_from_here", lang),
                        onClick = ::locateMe,
                        modifier = Modifier.fillMaxWidth(), enabled = !locating,
                        testTag = "send_locate_btn",
                        kind = SxKind.SECONDARY
                    )
                    // Setting mapFor opens the MapPickerDialog drawn after this column.
                    TextButton(onClick = { mapFor = "PICKUP" }, modifier = Modifier.heightIn(min = 48.dp).testTag("send_pickup_map")) { Text(tr("choose_on_map", lang)) }
                }
                // The failure notice shows only while no pickup is chosen, so a later manual pick
                // hides it.
                if (gpsFailed && !pickupChosen) {
                    Text(text = tr("x_gps_fail", lang), modifier = Modifier.testTag("gps_failed_notice"), color = Sx.red, fontSize = Sx.body, fontWeight = FontWeight.SemiBold)
                }
                // Shown only when editing an existing pickup, this button returns to its card
                // without changing it.
                if (pickupChosen) {
                    TextButton(onClick = { editingPickup = false }, modifier = Modifier.heightIn(min = 48.dp)) { Text(tr("x_just_now", lang)) }
                }
            }

            // ── Dropoff point: a card once chosen, otherwise search, recent places and map.
            if (dropoffChosen && dropoff != null) {
                SpotCard(
                    label = tr("x_to", lang), dot = Sx.orange,
                    bg = Sx.orangeSoft,
                    title = dropoff ?: "",
                    sub = null,
                    change = tr("x_change", lang),
                    onChange = { vm.updateDropoffPoint(false) },
                    tag = "send_dropoff_card"
                )
            } else {
                SxLabel(tr("x_to", lang))
                PlaceSearchField(
                    value = dropoffQuery,
                    onValue = { dropoffQuery = it },
                    placeholder = tr("x_to_ph", lang),
                    tag = "send_dropoff_input"
                )

                PlaceResultsFor(dropoffQuery, ::pickDropoff, "send_dropoff_result")

                if (dropoffQuery.isBlank()) {
                    RecentChips(recentDropoffs.map { it.label }, tr("x_recent", lang), "send_dropoff_recent") { i ->
                        val c = recentDropoffs[i]
                        pickDropoff(c.label, c.lat, c.lng)
                    }
                    TextButton(onClick = { mapFor = "DROPOFF" }, modifier = Modifier.heightIn(min = 48.dp).testTag("send_dropoff_map")) { Text(tr("choose_on_map", lang)) }
                }
                // The spinner covers the time between a dropoff pick and the reach-check callback.
                if (advancing) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text(tr("x_checking_reach", lang), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = Sx.small)
                    }
                }
            }

            // ── Route map and summary once both points exist; the map is larger when the ride stays in the city.
            if (routeReady) {
                // routeReady was computed from these same snapshots, so both points are non-null
                // here. The map is 220 dp tall when reach is Ok and 130 dp otherwise.
                CourierJobMap(ptPickup!!, ptDropoff!!,
                    modifier = Modifier.fillMaxWidth().height(if (reach == ReachState.Ok) 220.dp else 130.dp).clip(SxShape).border(1.dp, MaterialTheme.colorScheme.outlineVariant, SxShape).testTag("send_route_map"),
                    routePoints = route?.points)
                // Distance and duration from the road route when available; otherwise straight-line
                // distance × 1.3 at an average of 25 km/h.
                val dist = route?.distanceKm ?: (haversineKm(ptPickup!!.first, ptPickup!!.second, ptDropoff!!.first, ptDropoff!!.second) * 1.3)
                // Example: a 10 km straight line gives 13 km, and 13 / 25 × 60 = 31.2 rounds to 31
                // minutes. maxOf keeps very short trips at 1 minute or more.
                val durMin = route?.durationMin ?: maxOf(1, (dist / 25.0 * 60.0).roundToInt())
                Text(
                    text = fmt(tr("x_route", lang), sxKm(dist, lang), durMin.toString()),
                    modifier = Modifier.testTag("send_route_line"),
                    color = Color.Unspecified, fontSize = Sx.body, fontWeight = FontWeight.SemiBold
                )
            }

            // Reference price from the long-distance quote, if one was received.
            val ref = ldQuote?.referencePrice

            // ReachPanel always renders, even before both points exist. Its long-distance option
            // goes on with the flow; changing the destination reopens the drop-off search.
            ReachPanel(vm, lang, reach, ref, onLd = onContinue, onChangeDestination = { vm.updateDropoffPoint(false) })

            // Public announced trips, shown only when there are any.
            if (announcedTrips.isNotEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    shape = SxShape,
                    color = Color(0xFFF6F2FC),
                    border = BorderStroke(1.dp, Color(0xFFEADDFF))
                ) {
                    CourierReliabilityPanel(rating = 4.7, transactions = 92, trips = announcedTrips)
                }
            }
        }
        }
        // Continue bar, left out while the reach blocks the city form.
        if (!reach.blocksCityForm) {
            BottomBar {
                SxButton(
                    label = tr("x_continue", lang),
                    onClick = onContinue,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = pickupChosen && dropoffChosen,
                    testTag = "send_where_continue",
                    kind = SxKind.PRIMARY
                )
            }
        }
    }

    // The local copy fixes which slot this dialog was opened for, so the pick callback branches on
    // that slot and not on a later mapFor value.
    val mapSlot = mapFor
    if (mapSlot != null) {
        val mapPickup = mapSlot == "PICKUP"
        MapPickerDialog(
            lang, mapPickup, pickupPoint, dropoffPoint,
            { mapFor = null },
            { plat2, plng2 ->
                if (mapSlot == "PICKUP") {
                    if (gpsDeparture) {
                        vm.correctDeparture(plat2, plng2, null)
                    } else {
                        vm.pickPlace(true, null, plat2, plng2)
                    }
                    editingPickup = false
                } else {
                    // Same advance-on-pick path as pickDropoff, except that no search query is
                    // cleared.
                    vm.pickPlace(false, null, plat2, plng2)
                    if (!advancing) { advancing = true; vm.checkCityReach { reach, _ -> advancing = false; if (!reach.blocksCityForm) onContinue() } }
                }
                // Closing after the pick matters: a non-null mapFor would keep the dialog open.
                // Dismissing the dialog clears it the same way.
                mapFor = null
            }
        )
    }
}

/*
 * Lets a sender set a pickup and a drop-off point, then computes the route and moves on to the
 * next step. Each place can be typed into a search field, tapped from a short list of recent or
 * announced places, or pinned on a full-screen map. Every path ends in chooseSpot, which writes to
 * DeliveryViewModel. The screen collects the view model's flows, so each choice recomposes the
 * cards, the gate and the button label. A chosen drop-off starts vm.computeRoute() right away and
 * then onContinue. The map modal is drawn over the column only while mapFor is non-null.
 */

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
    val cityMax by vm.cityMaxKm.collectAsState()
    val scope = rememberCoroutineScope()
    val ldEnabled by vm.longDistanceEnabled.collectAsState()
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
    LaunchedEffect(cityMax) { vm.refreshPricingRules() }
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
                // 1) Pin the pickup from live GPS, unless the sender chose it another way.
                if (gpsDeparture || !pickupChosen) vm.useMyLocation()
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
                        // The gate is read again: chooseSpot has just changed its inputs.
                        val canContinue = canContinueWhere(vm.pickupChosen.value, vm.dropoffChosen.value,
                            vm.senderPickupLatLng.value, vm.senderDropoffLatLng.value)
                        if (!isPickup && canContinue) {
                            // This is the same route-then-continue sequence used elsewhere.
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

/*
 * Renders the announced-trips section from a shared mutable list: a heading with the trip count,
 * then a bordered card for at most the first six trips. Each card shows the route, a round badge
 * holding TripAccentIcon for that trip, and a detail line. The detail line has a vehicle emoji
 * chosen from the lowercased vehicle type, then the type, the courier and an optional note.
 * Reading the state's value during composition makes the section redraw whenever a new list is
 * assigned to it.
 */

// Compose builders for the announced-trips section of the sender's Where screen
// and the card drawn for each trip.
@Composable
private fun AnnouncedTripsContent(announcedTripsState: MutableState<List<PublicAnnouncedTrip>>) {
    // The outer column stacks the heading and cards 8 dp apart, left-aligned, inside 12 dp of
    // padding.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The count uses the whole list size, not the six drawn: with 9 trips the heading shows
        // (9) but only six cards appear.
        Text(
            "🛣️ Longs trajets annoncés (${announcedTripsState.value.size})",
            color = Color(0xFF21005D),
            fontSize = Sx.body,
            fontWeight = FontWeight.ExtraBold
        )
                // Liste compacte (texte tronqué à 2 lignes max).
                announcedTripsState.value.take(6).forEach { trip ->
                    val vehIcon = when (trip.vehicleType.lowercase()) {
                        "moto", "motorcycle", "scooter" -> "🏍️"
                        "van" -> "🚐"
                        "pickup", "truck", "mini-truck" -> "🚚"
                        else -> "🚗"
                    }
                    // There is one card per trip. The vehicle match is case-insensitive, so
                    // "Truck" gives the truck emoji, and any unlisted type such as "bus" falls
                    // back to the car.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = sxShapeSmall,
                        color = Color.White,
                        border = BorderStroke(1.dp, Color(0xFFE5DEFA))
                    ) {
                        Column(
                            modifier = Modifier.padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Weight 1f lets the route take all the width left after the
                                // badge, so a long route wraps instead of pushing the badge off
                                // the row.
                                Text(
                                    "${trip.fromName} → ${trip.toName}",
                                    modifier = Modifier.weight(1f),
                                    color = Color(0xFF21005D),
                                    fontSize = Sx.body,
                                    fontWeight = FontWeight.Bold
                                )
                                Surface(shape = CircleShape, color = Color(0xFFDCFCE7)) {
                                    RemainingPlacesLabel(trip)
                                }
                            }
                            // A null note adds nothing, while a note "fragile" appends " ·
                            // fragile". A line too long for the card is cut to two lines with an
                            // ellipsis.
                            Text(
                                "$vehIcon ${trip.vehicleType} · ${trip.courierName}${trip.note?.let { " · $it" } ?: ""}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = Sx.small,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        }
                    }
                }
    }
}

/** The couriers' standing (average rating, deliveries done) above their announced long trips. */
@Composable
private fun CourierReliabilityPanel(rating: Double, transactions: Int, trips: List<PublicAnnouncedTrip>) {
    Column {
        Text(
            "★ $rating · $transactions",
            modifier = Modifier.padding(start = 12.dp, top = 10.dp),
            color = Color(0xFF21005D), fontSize = Sx.small, fontWeight = FontWeight.Bold
        )
        AnnouncedTripsContent(remember(trips) { mutableStateOf(trips) })
    }
}

/*
 * Helpers for the sender's where step: a label for a trip's remaining places, callbacks for the
 * map picker, a bottom bar container and a continue button. The shared state is mapFor, which
 * names the end the picker is open for; setting it to null closes the picker. A chosen point goes
 * through the view model, and a drop-off then runs the continue action.
 */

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

/*
 * Draws two pieces for choosing a place: a card for a place already picked and a field for
 * searching one. The card lays out a coloured dot, a text column and a change button in one row,
 * and passes button clicks straight to the caller's onChange without holding any state. The search
 * field is controlled: it shows the value it is given and reports each edit through onValue, so
 * the caller must store the new text and pass it back for typing to appear. Test tags come from
 * the caller, and the card builds its button's tag from its own.
 */

/* Card showing a chosen spot: coloured dot, label, title, optional subtitle and a change button. */
@Composable
private fun SpotCard(
    label: String,
    dot: Color,
    bg: Color,
    title: String,
    sub: String?,
    change: String,
    onChange: () -> Unit,
    tag: String,
) {
    // Clipping before the background makes the fill follow the shape's corners. The border reuses
    // the dot colour at 30% alpha, so a red dot gets a faint red outline.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SxShape)
            .background(bg)
            .border(1.dp, dot.copy(alpha = 0.3f), SxShape)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .testTag(tag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(12.dp).clip(CircleShape).background(dot),
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text the width left over after the 12dp dot, the 12dp gap and the
        // button, so a long title is cut with an ellipsis instead of pushing the button out of the
        // row.
        Column(modifier = Modifier.weight(1f)) {
            SxLabel(label)
            Text(
                title,
                fontSize = Sx.title,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            // A null, empty or whitespace-only subtitle is skipped, so no blank line takes up
            // space under the title.
            if (!sub.isNullOrBlank()) {
                Text(
                    sub,
                    fontSize = Sx.small,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        TextButton(
            onClick = onChange,
            modifier = Modifier.heightIn(min = 48.dp).testTag("${tag}_change"),
        ) {
            Text(change, fontSize = Sx.body, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/* Single-line search field for a place. */
@Composable
fun PlaceSearchField(
    value: String,
    onValue: (String) -> Unit,
    placeholder: String,
    tag: String,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge,
        placeholder = { PlaceSearchFieldPlaceholder(placeholder) },
        leadingIcon = {
            Icon(SxGlyph.Where, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        },
        trailingIcon = { PlaceSearchFieldTrailing(value, onValue) },
        shape = sxShapeSmall,
        modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag(tag),
    )
}

/*
 * Draws a rounded, outlined text field for a place query, with a one-line ellipsized placeholder
 * and a clear button. The caller owns the text and receives every change through onValue.
 */

/**
 * The field is stateless: it always shows the value passed in, so typing only appears if the
 * caller stores what onValue reports.
 */
@Composable
private fun PlaceSearchField(
    value: String,
    onValue: (String) -> Unit,
    focused: Boolean,
    placeholder: String,
    modifier: Modifier = Modifier,
    quiet: Boolean = false
) {
    val shape = RoundedCornerShape(24.dp)
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = modifier,
        placeholder = { PlaceSearchFieldPlaceholder(placeholder) },
        trailingIcon = { PlaceSearchFieldTrailing(value, onValue) },
        shape = shape
    )
}

@Composable
private fun PlaceSearchFieldPlaceholder(placeholder: String) {
    Text(text = placeholder, fontSize = Sx.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
private fun PlaceSearchFieldTrailing(value: String, onValue: (String) -> Unit) {
    // Clear button, shown only while there is text to clear
    if (value.isNotEmpty()) {
        // Clearing sends an empty string through the same onValue path as typing, so the
        // caller's update also hides this button.
        IconButton(onClick = { onValue("") }, modifier = Modifier.size(48.dp)) {
            Text(text = "✕", color = Ink3, style = type.heading.compact)
        }
    }
}

/*
 * Provides a place-search dropdown and a vehicle choice model for the sender screens.
 * PlaceResultsFor turns the query into a search result list, renders each result as a tappable
 * row, and reports the chosen label and coordinates through onPick. VehicleOption holds one
 * selectable vehicle entry's fields.
 */

// Draws a query's place results as a bordered list of tappable rows. The search runs
// after a 400 ms pause, and only once the trimmed query has at least 3 characters.
@Composable
internal fun PlaceResultsFor(query: String, onPick: (String, Double, Double) -> Unit, tagPrefix: String) {
    // The context is read during composition so the effect coroutine can pass it to searchPlaces.
    val ctx: Context = LocalContext.current
    var results by remember { mutableStateOf<List<PlaceResult>>(emptyList()) }
    // Keying on query restarts the effect on each change and cancels any pending delay, so a fast
    // typist triggers only the last search.
    LaunchedEffect(query) {
        // Short input clears the list at once, e.g. " ab " trims to 2 characters, so stale rows
        // vanish.
        if (query.trim().length < 3) { results = emptyList() }
        else { delay(400); results = searchPlaces(ctx, query.trim()) }
    }
    // Returning early skips the bordered container entirely when there is nothing to show.
    if (results.isEmpty()) return
    // Clip and border share SxShape so the background and outline follow the same corners.
    Column(Modifier.fillMaxWidth().clip(SxShape).background(MaterialTheme.colorScheme.surface)
        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, SxShape).testTag(tagPrefix + "s")) {
        // Indexes build test tags, e.g. prefix "from" gives "froms" for the list and "from_0" for
        // the first row.
        results.forEachIndexed { i, r ->
            Row(Modifier.fillMaxWidth().heightIn(min = 58.dp)
                .clickable(role = Role.Button) { onPick(r.label, r.lat, r.lon) }
                .padding(horizontal = 14.dp, vertical = 8.dp).testTag(tagPrefix + "_" + i),
                verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Place, null, Modifier.size(24.dp), tint = Sx.orange)
                Spacer(Modifier.width(12.dp))
                Text(r.label, fontSize = Sx.body, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // Dividers go only between rows: with 3 results, after indexes 0 and 1.
            if (i < results.lastIndex) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * Price is kept as text and recommended is a plain flag carried with each option.
 */
data class VehicleOption(val key: String, val title: String, val sub: String, val price: String, val recommended: Boolean)

/*
 * Renders sender-screen Compose pieces for picking and checking a delivery destination.
 * RecentChips shows a titled, horizontally scrolling row of chips built from recent labels and
 * reports a tap by its index, so the caller maps the index back to its own list. ReachPanel
 * switches on the ReachState it is given. It shows nothing when the destination is reachable. For
 * another wilaya it shows either a long-distance offer or a closed notice, and for a too-far
 * destination it shows a notice with the distance. Text comes from s(lang, key), and wilaya names
 * come from the view model's ldWilayas flow.
 */

@Composable
internal fun RecentChips(labels: List<String>, title: String, tag: String, onPick: (Int) -> Unit) {
    // An empty list renders nothing, not even the title, so callers can pass any list without
    // checking it first.
    if (labels.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SxLabel(title)
        Row(
            Modifier.fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .testTag(tag),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chip text is cut to 40 characters, but onPick still receives the chip's position in
            // labels. Each chip's test tag is tag plus that index, so tag "recent" gives
            // "recent_0", "recent_1", and so on.
            labels.forEachIndexed { i, lbl ->
                SxChip(lbl.take(40), selected = false, onClick = { onPick(i) }, testTag = "${tag}_$i")
            }
        }
    }
}

/** Localized panel telling whether the chosen destination can be reached. */
@Composable
fun ReachPanel(
    vm: DeliveryViewModel,
    lang: String,
    reach: ReachState,
    suggestedPrice: Double?,
    onLd: () -> Unit,
    onChangeDestination: () -> Unit,
) {
    when (reach) {
        // A reachable destination needs no warning, so no panel is drawn.
        ReachState.Ok -> Unit
        is ReachState.OtherWilaya -> {
            val wilayas by vm.ldWilayas.collectAsState()
            val quote by vm.ldQuote.collectAsState()
            // Looks up the wilaya whose code matches. If there is no match or the code is null, it
            // falls back to a generic label with the code. For example, a missing code 16 gives
            // "wilaya 16" in French. Only "ar" uses the Arabic name.
            fun nameOf(code: Int?): String {
                val w = wilayas.firstOrNull { it.code == code }
                return w?.name(lang) ?: if (lang == "ar") "ولاية $code" else "wilaya $code"
            }
            val to = nameOf(reach.toWilaya)
            val from = nameOf(reach.fromWilaya)
            // ldOpen picks the blue card, whose call-to-action invokes onLd, or the red card,
            // which only lets the user change the destination.
            if (reach.ldOpen) {
                SxCard(Modifier.testTag("reach_panel_ld"), bg = Sx.blueSoft, borderColor = Sx.blue.copy(alpha = 0.4f)) {
                    SxRow(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.LocalShipping, null, tint = Sx.blue)
                        SxText(s(lang, S.reach_other_wilaya), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Sx.blue)
                    }
                    SxText(s(lang, S.reach_ld_open, to), fontSize = 12.sp, color = Sx.gray600)
                    // The label text is built from suggestedPrice formatted by dzdF, and tapping
                    // the button calls onLd.
                    SxButton(s(lang, S.reach_ld_cta, dzdF(suggestedPrice)), { onLd() }, fullWidth = true, icon = Icons.Default.LocalShipping, testTag = "reach_ld_cta")
                    SxButton(s(lang, S.reach_change_destination), onChangeDestination, variant = SenderBtnVariant.Ghost,
                        fullWidth = true, icon = Icons.Default.Edit)
                }
            } else {
                SxCard(Modifier.testTag("reach_panel_closed"), bg = Sx.redSoft, borderColor = Sx.red.copy(alpha = 0.4f)) {
                    SxRow(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.Error, null, tint = Sx.red)
                        SxText(s(lang, S.reach_other_wilaya), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Sx.red)
                    }
                    // The closed message names both the origin and the destination wilaya.
                    SxText(s(lang, S.reach_ld_closed, from, to), fontSize = 12.sp, color = Sx.gray600)
                    SxButton(s(lang, S.reach_change_destination), onChangeDestination, variant = SenderBtnVariant.Default,
                        fullWidth = true, testTag = "reach_change_dest")
                }
            }
        }
        is ReachState.TooFar -> {
            SxCard(Modifier.testTag("reach_panel_far"), bg = Sx.redSoft, borderColor = Sx.red.copy(alpha = 0.4f)) {
                SxRow(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.Error, null, tint = Sx.red)
                    SxText(s(lang, S.reach_too_far), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Sx.red)
                }
                // The distance reach.distanceKm goes into the message. Like the closed-wilaya card, this
                // card only offers a destination change and uses the same reach_change_dest test
                // tag.
                SxText(s(lang, S.reach_too_far_msg, reach.distanceKm), fontSize = 12.sp, color = Sx.gray600)
                SxButton(s(lang, S.reach_change_destination), onChangeDestination, variant = SenderBtnVariant.Default,
                    fullWidth = true, testTag = "reach_change_dest")
            }
        }
    }
}

/*
 * Builds pieces of the sender's destination flow: a name lookup for wilaya codes, three content
 * blocks for reach outcomes (an open-price long-distance offer, a closed route, a destination that
 * is too far), and a full-screen map dialog for placing a pin. The content blocks are ColumnScope
 * extensions, so the caller supplies the surrounding Column and chooses which block fits its reach
 * state. Each block ends in a "change destination" button wired to the caller's callback. The
 * dialog keeps the tapped point in local state and passes it out only when Done is pressed.
 */

/** Display name of a wilaya code: from the loaded list, else from the quote's endpoints,
 *  else the code itself (empty when there is no code). */
private fun reachNameOf(
    lang: String,
    wilayas: State<List<Wilaya>>,
    quote: State<LdQuote?>,
    code: Int?,
): String {
    // The loaded list is searched first; the quote's two endpoints serve only as a backup, e.g.
    // with an empty list and a quote whose toWilaya has code 16, asking for 16 yields that
    // endpoint's name.
    val wilaya = wilayas.value.firstOrNull { it.code == code }
        ?: listOfNotNull(quote.value?.fromWilaya, quote.value?.toWilaya).firstOrNull { it.code == code }
    return wilaya?.name(lang) ?: code?.toString() ?: ""
}

/**
 * Shows the open-price offer for destination to; the price line is shown only when suggestedPrice
 * is non-null, so without it the continue button sits directly under the body text.
 */
@Composable
private fun ColumnScope.reachOpenPriceContent(
    lang: String,
    to: String,
    suggestedPrice: Double?,
    onLd: () -> Unit,
    onChangeDestination: () -> Unit,
) {
    // Open-price long-distance offer, with the suggested price when one is known.
    Text(fmt(tr("x_po_open_title", lang), to), fontSize = Sx.title, fontWeight = FontWeight.ExtraBold)
    Text(tr("x_po_open_body", lang), fontSize = Sx.small)
    suggestedPrice?.let {
        Text("${tr("x_po_quote", lang)} ${sxMoney(it, lang)}",
            modifier = Modifier.testTag("reach_ld_price"), color = MaterialTheme.colorScheme.primary,
            fontSize = Sx.title, fontWeight = FontWeight.ExtraBold)
    }
    SxButton(tr("x_po_continue", lang), onLd, Modifier.fillMaxWidth(),
        testTag = "reach_ld_continue")
    SxButton(tr("x_po_change", lang), onChangeDestination, Modifier.fillMaxWidth(),
        testTag = "reach_change", kind = SxKind.SECONDARY)
}

/** Refusal shown when the route between the two named wilayas is closed. */
@Composable
private fun ColumnScope.reachWilayaClosedContent(
    lang: String,
    from: String,
    to: String,
    onChangeDestination: () -> Unit,
) {
    Text(fmt(tr("fx_ref_wilaya_closed", lang), from, to),
        color = Sx.red, fontSize = Sx.body, fontWeight = FontWeight.SemiBold)
    SxButton(tr("x_po_change", lang), onChangeDestination, Modifier.fillMaxWidth(),
        testTag = "reach_change")
}

/** Refusal shown when the destination is beyond the maximum distance. */
@Composable
private fun ColumnScope.reachTooFarContent(
    lang: String,
    reach: ReachState,
    onChangeDestination: () -> Unit,
) {
    // reach must be a ReachState.TooFar, because the cast throws for any other state; both the
    // actual and the maximum distance are formatted through RefusalTexts.km.
    Text(fmt(tr("fx_ref_too_far", lang),
        RefusalTexts.km((reach as ReachState.TooFar).distanceKm), RefusalTexts.km(reach.maxKm)),
        color = Sx.red, fontSize = Sx.body, fontWeight = FontWeight.SemiBold)
    SxButton(tr("x_po_change", lang), onChangeDestination, Modifier.fillMaxWidth(),
        testTag = "reach_change")
}

@Composable
fun MapPickerDialog(
    lang: String,
    pickup: Boolean,
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    onDismiss: () -> Unit,
    onPicked: (Double, Double) -> Unit,
) {
    // Holds the last point picked on the map and starts as null, so Done is disabled until a pin
    // is placed; it lives as long as the dialog stays composed.
    var pending by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val ctx = LocalContext.current
    // With no remember keys, the check runs once when the dialog enters composition and is not
    // repeated on recomposition.
    val useGoogle = remember { isGoogleMapsAvailable(ctx) }
    Dialog(onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.statusBarsPadding().navigationBarsPadding()) {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onDismiss, modifier = Modifier.testTag("map_picker_cancel")) {
                        Text(tr("x_po_editor_close", lang), fontWeight = FontWeight.SemiBold)
                    }
                    Text(
                        tr(if (pickup) "x_po_pin_pickup" else "x_po_pin_dropoff", lang),
                        modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
                        fontWeight = FontWeight.SemiBold)
                    // Because pending is read here, a new pick recomposes the row, so the enabled
                    // flag and the click handler always see the same value.
                    val chosen = pending
                    TextButton(onClick = { chosen?.let { onPicked(it.first, it.second) } },
                        enabled = chosen != null, modifier = Modifier.testTag("map_picker_done")) {
                        Text(tr("x_po_pin_done", lang), fontWeight = FontWeight.SemiBold)
                    }
                }
                val mapLang = lang
                // The map gets a getter and a setter for pending instead of the value itself,
                // so it reads the current pick and writes new picks back into the dialog's
                // state. Without Google Maps the same picker runs over OSM tiles.
                GoogleMapPickerContent(
                    pickup, pickupPoint, dropoffPoint, mapLang,
                    MaterialTheme.colorScheme.primary, { pending },
                    { pending = it }, useGoogle)
            }
        }
    }
}

/*
 * Renders a full-screen location picker that shows either the Google-based or the OSM-based map,
 * chosen by `useGoogle`, with the same inputs. Taps on the map are written into the caller-owned
 * `pending` state, and the confirm button later passes that point to `onPicked`. Nothing here ever
 * clears `pending`, so its value lasts as long as the caller keeps that state.
 */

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
        val mapMod = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp).clip(SxShape).testTag("map_picker_map")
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
