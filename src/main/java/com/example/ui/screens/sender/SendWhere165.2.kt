/*
 * Drives the first step of a three-step send flow, where the sender chooses a pickup and a dropoff
 * point. The screen reads the view model's state flows and writes back through its pick, correct
 * and locate calls. Local saveable state tracks which search field is open and whether the pickup
 * came from GPS. Effects started from composition fetch rules, announced trips, long-distance
 * locations, the road route and the quote. Picking a dropoff starts a reach check whose callback
 * moves on through onContinue. A map dialog, keyed by the mapFor slot, feeds both points through
 * the same rules as the search results.
 */
package com.example.ui.screens.sender

import android.Manifest
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.GrowthApi
import com.example.api.PublicAnnouncedTrip
import com.example.data.model.DeliveryRequest
import com.example.data.model.ReachState
import com.example.ui.components.CourierJobMap
import com.example.ui.components.fmt
import com.example.ui.components.recentPlaces
import com.example.ui.util.RoadRoute
import com.example.ui.util.fetchRoadRoute
import com.example.ui.util.hasLocationPermission
import com.example.ui.util.haversineKm
import com.example.ui.viewmodel.DeliveryViewModel
import kotlin.math.roundToInt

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
    val enabledState = ldRules?.enabled
    val ptPickup     = pickupPoint
    // Re-runs when the rules toggle, the point changes or the located result changes. The null
    // check on pickupLocated stops it from locating again once a result exists.
    LaunchedEffect(enabledState, ptPickup, ldForm.pickupLocated) {
        val p = pickupPoint
        if (ldRules?.enabled == true && p != null && ldForm.pickupLocated == null) {
            vm.locateForLongDistance(true, p.first.toDouble(), p.second.toDouble())
        }
    }
    val enabledState2 = ldRules?.enabled
    val ptDropoff     = dropoffPoint
    // Mirrors the pickup effect for the dropoff, passing false as the first argument.
    LaunchedEffect(enabledState2, ptDropoff, ldForm.dropoffLocated) {
        val d = dropoffPoint
        if (ldRules?.enabled == true && d != null && ldForm.dropoffLocated == null) {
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
        pickupPoint, dropoffPoint, cityMax, ldEnabled, ldRules, ldForm.pickupLocated, ldForm.dropoffLocated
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

    // Choosing a dropoff also advances the flow. The advancing guard keeps a second pick from
    // starting another reach check while one is pending, and the callback ignores both of its
    // arguments.
    fun pickDropoff(name: String, lat: Double, lon: Double) {
        vm.pickPlace(false, name, lat, lon); dropoffQuery = ""
        if (!advancing) {
            advancing = true
            vm.checkCityReach { _, _ -> advancing = false; onContinue() }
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
                    eyebrow = tr("x_from", lang), tint = Sx.green,
                    bg = Sx.greenSoft,
                    name = if (gpsDeparture) tr("x_from_here", lang) else pickup ?: "",
                    detail = if (gpsDeparture) pickup else null,
                    changeLabel = tr("x_change", lang),
                    onChange = { editingPickup = true },
                    testTag = "send_pickup_card"
                )
            } else {
                SxLabel(tr("x_from", lang))
                PlaceSearchField(
                    query = pickupQuery,
                    onQueryChange = { pickupQuery = it },
                    placeholder = tr("x_from_ph", lang),
                    testTag = "send_pickup_input"
                )
                PlaceResultsFor(pickupQuery, ::pickPickup, "send_pickup_result")
                if (pickupQuery.isBlank()) {
                    RecentChips(recentPickups.map { it.label }, tr("x_recent", lang), "send_pickup_recent") { i ->
                        val c = recentPickups[i]
                        pickPickup(c.label, c.lat, c.lon)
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
                    eyebrow = tr("x_to", lang), tint = Sx.orange,
                    bg = Sx.orangeSoft,
                    name = dropoff ?: "",
                    detail = null,
                    changeLabel = tr("x_change", lang),
                    onChange = { vm.updateDropoffPoint(false) },
                    testTag = "send_dropoff_card"
                )
            } else {
                SxLabel(tr("x_to", lang))
                PlaceSearchField(
                    query = dropoffQuery,
                    onQueryChange = { dropoffQuery = it },
                    placeholder = tr("x_to_ph", lang),
                    testTag = "send_dropoff_input"
                )

                PlaceResultsFor(dropoffQuery, ::pickDropoff, "send_dropoff_result")

                if (dropoffQuery.isBlank()) {
                    RecentChips(recentDropoffs.map { it.label }, tr("x_recent", lang), "send_dropoff_recent") { i ->
                        val c = recentDropoffs[i]
                        pickDropoff(c.label, c.lat, c.lon)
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

            // ReachPanel always renders, even before both points exist. Its courier option
            // switches the view model's mode to COURIER.
            ReachPanel(vm, lang, reach, ref, onContinue = onContinue, onSwitchCourier = { vm.switchModeTo("COURIER") })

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
                    if (!advancing) { advancing = true; vm.checkCityReach { _, _ -> advancing = false; onContinue() } }
                }
                // Closing after the pick matters: a non-null mapFor would keep the dialog open.
                // Dismissing the dialog clears it the same way.
                mapFor = null
            }
        )
    }
}
