/*
 * Follows a courier's assigned job through DeliveryViewModel and then through the whole app. The
 * view-model tests cover starting transit, completing, a completion the Backend refuses, and chat
 * lines sent while the job exists and after it is gone. Before each test, a Backend and a
 * RoutingServer are running, ApiConfig.base and routingBase point at them, map tiles are off, and
 * the view model is built on a fresh install. acceptedJob seeds a courier and an ASSIGNED job on
 * the Backend and inserts a matching local DeliveryRequest, with backendId linking the two.
 * View-model calls finish asynchronously, so tests poll with await, which idles the Robolectric
 * main looper between checks.
 */
package com.example.ui.screens.courier

import android.app.Application
import android.os.Looper
import backend.Backend
import com.example.api.ApiConfig
import com.example.data.model.DeliveryRequest
import com.example.data.model.NotificationAlert
import com.example.freshInstall
import com.example.ui.components.courierMoney
import com.example.ui.components.findMapView
import com.example.ui.components.osmTilesOnline
import com.example.ui.util.routingBase
import com.example.ui.viewmodel.DeliveryViewModel
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.MainActivity
import com.example.awaitStartChecks
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Shadows.shadowOf
import routing.RoutingServer

/** A courier's accepted job through transit, completion and chat, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h914dp")
class ActiveJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend
    private lateinit var vm: DeliveryViewModel
    /**
     * Started as the test instance is built; JUnit makes a new instance per test, so each test
     * gets its own server, closed in stop().
     */
    private val routing = RoutingServer.start()
    private val phone = "+213555998877"

    @Before fun start() {
        backend = Backend.start()
        ApiConfig.base = backend.url()
        routingBase = routing.baseUrl()
        osmTilesOnline = false
        // Built directly, not through an activity, so the view-model tests run without any UI.
        vm = DeliveryViewModel(freshInstall() as Application)
    }

    @After fun stop() {
        backend.stop()
        routing.close()
    }

    /**
     * Polls cond every 10 ms for up to 10 s, running queued main-looper tasks between checks, and
     * fails with "still waiting" on timeout.
     */
    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "still waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A job the stand-in has assigned to this courier, kept locally as the hub keeps it. */
    private fun acceptedJob(): Pair<backend.State.Delivery, DeliveryRequest> {
        val courier = backend.state.seedCourier(phone, "Karim", "SCOOTER", true)
        val d = backend.state.seedJob("+213661000001", 36.75, 3.05, 36.76, 3.06, "ENVELOPE", 400.0)
        // Assigned to the seeded courier with an assignment time and an ETA of 30; the transit
        // test expects that 30 back in deliveryTimings.
        d.status = "ASSIGNED"; d.courierId = courier.id; d.assignedAt = backend.state.now(); d.eta = 30
        val id = runBlocking {
            // The local copy links to the Backend job through backendId; driverId 1 is the same
            // value that active() passes to CourierRules.activeJobs.
            vm.repository.insertRequest(DeliveryRequest(
                senderName = d.senderName, recipientName = "R", recipientPhone = "0550000000", pickupAddress = "A",
                dropoffAddress = "B", packageWeightBracket = "<1kg", parcelType = "ENVELOPE", deliveryOption = "Standard",
                price = 400.0, paymentMethod = "CASH", status = "ASSIGNED", driverId = 1, driverName = "Karim",
                driverPhone = phone, backendId = d.id,
            ))
        }
        // Reloaded by the generated id, so the returned request carries it.
        return d to runBlocking { vm.repository.getRequestById(id)!! }
    }

    private fun local(id: Long) = runBlocking { vm.repository.getRequestById(id) }

    /**
     * The jobs CourierRules counts as active, taken from the first emission of all local requests.
     */
    private fun active() = CourierRules.activeJobs(runBlocking { vm.repository.allRequests.first() }, 1)

    @Test
    fun anAcceptedJobGoesInTransitAndIsDelivered() {
        val (d, r) = acceptedJob()
        val alerts = CopyOnWriteArrayList<NotificationAlert>()
        // Unconfined starts the collector at once, so alerts emitted during the test are gathered;
        // it is cancelled at the end.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { vm.latestAlert.collect { alerts += it } }
        vm.startTransit(r)
        // Both the local status and a timing entry for this job must appear before the Backend's
        // record is checked.
        await { local(r.id)?.status == "IN_TRANSIT" && vm.deliveryTimings.value[r.id] != null }
        assertEquals("IN_TRANSIT", d.status)
        assertEquals(30, vm.deliveryTimings.value[r.id]?.etaMinutes)

        vm.completeJob(local(r.id)!!)
        await { local(r.id)?.status == "DELIVERED" }
        assertEquals("DELIVERED", d.status)
        // Exactly one alert is expected, of type DELIVERED, so starting transit raised none.
        assertEquals(listOf("DELIVERED"), alerts.map { it.type })
        assertTrue(active().isEmpty())
        collecting.cancel()
    }

    @Test
    fun aRefusedCompletionLeavesTheJobActiveWithTheReason() {
        val (d, r) = acceptedJob()
        // Cancelled only on the Backend, so the local job still looks assigned when completion is
        // asked for.
        d.status = "CANCELLED"
        vm.completeJob(r)
        await { vm.jobErrors.value[r.id] != null }
        // The Backend's refusal reason is kept per job in jobErrors, the job stays active, and no
        // completion is left waiting for confirmation.
        assertEquals("La course n'est pas en cours", vm.jobErrors.value[r.id])
        assertEquals(listOf(r.id), active().map { it.id })
        assertTrue(vm.unconfirmedCompletions.value.isEmpty())
    }

    @Test
    fun aChatLineReachesTheServerAndALineOnAGoneDeliveryStaysLocal() {
        val (d, r) = acceptedJob()
        vm.sendMessage(r.id, "J'arrive", "COURIER")
        await { backend.state.chat.any { it.optString("text") == "J'arrive" } }

        // With the job gone from the Backend, the second line is still stored locally but has no
        // remoteId.
        backend.state.deliveries.remove(d.id)
        vm.sendMessage(r.id, "Où êtes-vous ?", "COURIER")
        await { runBlocking { vm.chatMessages(r.id).first() }.any { it.text == "Où êtes-vous ?" } }
        val line = runBlocking { vm.chatMessages(r.id).first() }.single { it.text == "Où êtes-vous ?" }
        assertNull(line.remoteId)
        // Once the Backend no longer has the job, it also drops out of the active list.
        assertTrue(active().isEmpty())
    }

    /**
     * Waits up to 20 s for the tag, then clicks the single node that carries it.
     */
    private fun tap(tag: String) {
        compose.waitUntil(20_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(tag).performClick()
    }

    @Test
    fun fromTheAppsStartACourierTakesAnAcceptedJobToDelivered() {
        val courier = backend.state.seedCourier(phone, "Karim", "SCOOTER", true)
        val d = backend.state.seedJob("+213661000001", 36.75, 3.05, 36.76, 3.06, "ENVELOPE", 400.0)
        d.status = "ASSIGNED"; d.courierId = courier.id; d.assignedAt = backend.state.now(); d.eta = 30
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.awaitStartChecks()
            compose.waitUntil(15_000) { compose.onAllNodesWithTag("signup_phone_input").fetchSemanticsNodes().isNotEmpty() }
            // The seeded courier's number, entered with spaces.
            compose.onNodeWithTag("signup_phone_input").performTextReplacement("+213 555 99 88 77")
            compose.onNodeWithTag("signup_phone_continue").performClick()
            compose.onNodeWithTag("signup_name_input").performTextReplacement("Karim")
            compose.onNodeWithTag("signup_finish").performScrollTo().performClick()
            tap("courier_tab_active")
            tap("active_route_${d.id}")
            compose.waitUntil(15_000) { compose.onAllNodesWithTag("active_route_length").fetchSemanticsNodes().isNotEmpty() }
            // The route map is checked through the activity's views: two markers and one polyline
            // of more than two points whose ends are exactly the seeded pickup and dropoff.
            it.onActivity { a ->
                val map = a.window.decorView.findMapView()!!
                assertEquals(2, map.overlays.filterIsInstance<Marker>().size)
                val line = map.overlays.filterIsInstance<Polyline>().single().actualPoints
                assertTrue(line.size > 2)
                assertEquals(36.75 to 3.05, line.first().latitude to line.first().longitude)
                assertEquals(36.76 to 3.06, line.last().latitude to line.last().longitude)
            }
            // Pickup, then complete; the empty state appears once no active job is left.
            tap("active_pickup_${d.id}")
            tap("active_complete_${d.id}")
            compose.waitUntil(15_000) { compose.onAllNodesWithTag("active_empty").fetchSemanticsNodes().isNotEmpty() }
            assertEquals("DELIVERED", d.status)
            // The earnings curve's J-0 bar counts the job just delivered.
            tap("courier_tab_account")
            compose.waitUntil(15_000) { compose.onAllNodesWithTag("account_page_earnings").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("account_page_earnings").performScrollTo().performClick()
            // Net earning expected on the chart: price plus tip less commission, formatted in
            // English; the commission must be set by now, hence !!.
            val net = courierMoney(d.price + d.tip - d.commission!!, "en")
            compose.waitUntil(15_000) { compose.onAllNodesWithText(net).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
