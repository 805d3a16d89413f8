/*
 * Drives the sender's "where" step of MainActivity under Robolectric, with a backend started
 * before each test and stopped after it. Each test opens the sender screen with openSender, which
 * gives the activity scenario (closed by use) and the view model. It then picks the pickup and
 * dropoff through search with fixed coordinates and waits on test tags. Two pickups and dropoffs
 * in Algiers leave the step. An Oran dropoff keeps the step but shows the reach panel and a road
 * line fetched from a RoutingServer. A map tap is named through the shadowed geocoder. A
 * long-distance booking ends on the order detail showing its codes.
 */
package com.example.ui.screens.sender

import android.content.Context
import android.location.Address
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.example.MainActivity
import com.example.ui.components.findMapView
import com.example.ui.util.geocoderOf
import com.example.ui.util.routingBase
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import routing.RoutingServer

@RunWith(RobolectricTestRunner::class)
class SenderWhereTest {
    /**
     * An empty compose rule launches no activity, so the node finders work on whatever scenario
     * openSender launches.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend

    /**
     * A new backend for each test keeps deliveries from one test out of the next; the single() in
     * the booking test depends on this.
     */
    @Before fun start() { backend = startBackend() }
    @After fun stop() = backend.stop()

    @Test
    fun pickingBothEndsBySearchGoesPastTheWhereStep() {
        compose.openSender().first.use {
            compose.pickBySearch("send_pickup_input", "send_pickup_result", "Alger Centre", 36.7753, 3.0601)
            compose.pickBySearch("send_dropoff_input", "send_dropoff_result", "Hydra", 36.7431, 3.0244)
            // The where step counts as passed once its root tag is gone from the tree.
            compose.await { !compose.has("send_where_root") }
        }
    }

    @Test
    fun aDropoffInAnotherWilayaShowsTheReachPanelAndTheRoadRouteInsteadOfTheCityForm() {
        // The routing server is closed when use ends, and routingBase is assigned before the
        // screen opens.
        RoutingServer.start().use { routing ->
            routingBase = routing.baseUrl()
            compose.openSender().first.use {
                compose.pickBySearch("send_pickup_input", "send_pickup_result", "Alger Centre", 36.7753, 3.0601)
                compose.pickBySearch("send_dropoff_input", "send_dropoff_result", "Oran", 35.6971, -0.6308)
                // Algiers to Oran spans two wilayas, so the reach panel replaces the continue
                // button while the where root stays.
                compose.await { compose.has("reach_panel_ld") }
                compose.onNodeWithTag("send_where_root").assertExists()
                compose.onNodeWithTag("send_where_continue").assertDoesNotExist()
                // More than two points means a road geometry rather than a bare segment between
                // the two ends.
                compose.await { roadLine(it).size > 2 }
                val line = roadLine(it)
                // The line's ends must equal the picked coordinates exactly, not merely lie near
                // them.
                assertEquals(36.7753 to 3.0601, line.first().latitude to line.first().longitude)
                assertEquals(35.6971 to -0.6308, line.last().latitude to line.last().longitude)
            }
        }
    }

    /**
     * Reads the map on the main thread through onActivity. It gives an empty list when there is no
     * map view, no Polyline, or more than one Polyline, so the await above keeps polling.
     */
    private fun roadLine(scenario: ActivityScenario<MainActivity>): List<GeoPoint> {
        var points = emptyList<GeoPoint>()
        scenario.onActivity { a -> points = a.window.decorView.findMapView()?.overlays?.filterIsInstance<Polyline>()?.singleOrNull()?.actualPoints.orEmpty() }
        return points
    }

    @Test
    fun aPinDroppedOnTheMapIsNamedByTheGeocoder() {
        val (scenario, vm) = compose.openSender()
        scenario.use {
            compose.pickBySearch("send_pickup_input", "send_pickup_result", "Alger Centre", 36.7753, 3.0601)
            // Reverse lookups through the shadowed geocoder return this one address; it is set
            // before the tap that triggers the lookup.
            val address = Address(Locale.FRANCE).apply { setAddressLine(0, "Rue Didouche Mourad, Alger"); latitude = 36.7650; longitude = 3.0500 }
            shadowOf(geocoderOf(ApplicationProvider.getApplicationContext<Context>())).setFromLocation(listOf(address))
            compose.onNodeWithTag("send_dropoff_map").performScrollTo().performClick()
            compose.await { compose.has("map_picker_done") }
            // The picker is shown in a dialog, so its map view is looked up in that dialog's
            // window rather than the activity's.
            val map = ShadowDialog.getLatestDialog().window!!.decorView.findMapView()!!
            // Until layout gives the map a width, the centre computed below would be (0, 0).
            compose.await { map.width > 0 }
            val (x, y) = map.width / 2f to map.height / 2f
            val down = SystemClock.uptimeMillis()
            // Both events share the same down time and position, and the up comes 50 ms later, so
            // together they form one tap at the map centre.
            map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
            // Advances the main looper by 500 ms so callbacks the map posted with a delay after
            // the tap get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // The expected coordinate is the tapped pixel converted back through the map's own
            // projection.
            val tapped = map.projection.fromPixels(x.toInt(), y.toInt())
            compose.await { compose.onAllNodes(hasTestTag("map_picker_done") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("map_picker_done").performClick()
            compose.await { vm.senderDropoff.value == "Rue Didouche Mourad, Alger" }
            val picked = vm.senderDropoffLatLng.value!!
            // The tolerance is 1e-4 degrees on each axis; the pair holds latitude first and
            // longitude second.
            assertEquals(tapped.latitude, picked.first, 1e-4)
            assertEquals(tapped.longitude, picked.second, 1e-4)
        }
    }

    @Test
    fun aLongDistanceBookingWithAcceptedTermsShowsItsCodes() {
        compose.openSender(registeredAs = "Amel" to "0550123456").first.use {
            compose.pickBySearch("send_pickup_input", "send_pickup_result", "Alger Centre", 36.7753, 3.0601)
            compose.pickBySearch("send_dropoff_input", "send_dropoff_result", "Oran", 35.6971, -0.6308)
            compose.await { compose.has("reach_ld_cta") }
            compose.onNodeWithTag("reach_ld_cta").performScrollTo().performClick()
            compose.await { compose.onAllNodes(hasTestTag("send_options_continue") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("send_options_continue").performClick()
            compose.await { compose.has("send_ld_terms_accept") }
            compose.onNodeWithTag("send_ld_terms_accept").performScrollTo().performClick()
            compose.confirmRecipient("Yacine", "0770112233")
            compose.await { compose.has("sender_order_detail") }
            // The codes node is checked only after scrolling the detail until the share node is in
            // view.
            compose.onNodeWithTag("sender_order_detail").performScrollToNode(hasTestTag("sender_ld_share"))
            compose.onNodeWithTag("sender_ld_codes").assertExists()
            // single() fails on zero or several deliveries, so this also checks that the flow
            // booked exactly one.
            val booked = backend.state.deliveries.values.single()
            assertEquals("Yacine", booked.recipientName)
        }
    }
}
