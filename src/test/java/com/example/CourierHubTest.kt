/*
 * Drives MainActivity end to end through its Compose test tags against an in-process Backend,
 * whose URL replaces ApiConfig.base before each test, while freshInstall empties the shared Room
 * database. Each test seeds the backend's state with couriers and jobs, launches the activity,
 * waits for the start-up checks, signs up by phone and then acts on the feed. Assertions read both
 * the screen and the seeded backend objects, which the backend updates in place, so a test can
 * wait on a field such as courierId instead of on the UI. The activity runs inside use, so it is
 * closed before stop shuts the backend down.
 */
package com.example

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.example.api.ApiConfig
import com.example.data.model.VehicleType
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The courier workspace from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class CourierHubTest {
    /**
     * An empty rule: ActivityScenario launches the activity itself, and the rule only finds and
     * drives the composed nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend

    /**
     * The base URL must point at this backend before the activity launches, because the app sends
     * its requests to ApiConfig.base. freshInstall also runs before launch, so no rows from an
     * earlier test reach the feed.
     */
    @Before fun start() {
        backend = Backend.start()
        ApiConfig.base = backend.url()
        freshInstall()
    }

    @After fun stop() = backend.stop()

    /**
     * Polls for up to 15 s until at least one node carries the tag. fetchSemanticsNodes returns an
     * empty list rather than failing, so the wait can keep trying while the screen loads.
     */
    private fun waitForTag(tag: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Walks the signup steps in order, because the name field only exists once the phone step
     * succeeds. The finish button is scrolled into view before it is clicked.
     */
    private fun signUp(phone: String) {
        waitForTag("signup_phone_input")
        compose.onNodeWithTag("signup_phone_input").performTextReplacement(phone)
        compose.onNodeWithTag("signup_phone_continue").performClick()
        compose.onNodeWithTag("signup_name_input").performTextReplacement("Karim")
        compose.onNodeWithTag("signup_finish").performScrollTo().performClick()
    }

    /** The seeded, approved courier signs in from the app's start and goes online. */
    private fun approvedCourierGoesOnline() {
        // The start-up checks have to finish before the signup phone field is awaited.
        compose.awaitStartChecks()
        signUp("+213 555 99 88 77")
        waitForTag("feed_go_online")
        compose.onNodeWithTag("feed_go_online").performClick()
    }

    @Test
    fun aNewCourierSignsUpAndWaitsForApproval() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.awaitStartChecks()
            signUp("+213 555 12 34 56")
            val pending = Translations.get("c_approval_pending", "en")
            compose.waitUntil(15_000) { compose.onAllNodesWithText(pending, substring = true).fetchSemanticsNodes().isNotEmpty() }
            // The backend stores the account under the typed number with its spaces removed, and a
            // new account stays in PENDING_REVIEW.
            assertEquals("PENDING_REVIEW", backend.state.account("+213555123456").status)
        }
    }

    @Test
    fun aPhoneWithTooFewDigitsIsRefused() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.awaitStartChecks()
            waitForTag("signup_phone_input")
            // Only four digits follow the +213 prefix here, which is too few to pass the phone
            // check.
            compose.onNodeWithTag("signup_phone_input").performTextReplacement("+213 5551")
            compose.onNodeWithTag("signup_phone_continue").performClick()
            // A refused number keeps the user on the phone step, so the name field never appears
            // and the English invalid-phone message is shown.
            compose.onNodeWithTag("signup_name_input").assertDoesNotExist()
            assertTrue(compose.onAllNodesWithText(Translations.get("signup_phone_invalid", "en")).fetchSemanticsNodes().isNotEmpty())
        }
    }

    @Test
    fun anApprovedCourierTakesOneJobAndCounterOffersAnother() {
        // Seeded with the digits-only form of the number that approvedCourierGoesOnline types, so
        // signup finds this approved courier.
        val courier = backend.state.seedCourier("+213555998877", "Karim", "SCOOTER", true)
        val taken = backend.state.seedJob("+213770000001", 36.75, 3.05, 36.76, 3.06, "ENVELOPE", 400.0)
        // Sent from a food restaurant's phone (Grill Hydra's).
        val offered = backend.state.seedJob("+213661000002", 36.75, 3.05, 36.77, 3.07, "ENVELOPE", 0.0)
        // Set after seeding and before launch. With this pricing mode the job's card shows an
        // offer button instead of accept, as the job_offer tag below confirms.
        offered.pricingMode = "OFFERS"
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            approvedCourierGoesOnline()

            waitForTag("job_accept_${taken.id}")
            // An ordinary sender's job has no business badge; a restaurant's is a restaurant partner.
            waitForTag("job_badge_${offered.id}")
            compose.onNodeWithTag("job_badge_${taken.id}").assertDoesNotExist()
            // Exactly one badge text appears on the whole screen, so only the restaurant's job
            // carries it.
            assertEquals(1, compose.onAllNodesWithText("Restaurant partner").fetchSemanticsNodes().size)
            compose.onNodeWithTag("job_accept_${taken.id}").performClick()
            waitForTag("accepted_job_ok")
            compose.onNodeWithTag("accepted_job_ok").performClick()
            waitForTag("active_job_${taken.id}")
            // onActivity runs on the main thread. The view model's local copy must hold exactly
            // one ASSIGNED request, and its backendId must be the taken job's id.
            scenario.onActivity {
                val vm = ViewModelProvider(it)[DeliveryViewModel::class.java]
                assertEquals(listOf(taken.id), vm.allRequests.value.filter { r -> r.status == "ASSIGNED" }.map { r -> r.backendId })
            }
            assertEquals("ASSIGNED", taken.status)
            assertEquals(courier.id, taken.courierId)

            compose.onNodeWithTag("courier_tab_jobs").performClick()
            waitForTag("job_offer_${offered.id}")
            compose.onNodeWithTag("job_card_${taken.id}").assertDoesNotExist()
            compose.onNodeWithTag("job_offer_${offered.id}").performClick()
            compose.onNodeWithTag("city_offer_send").performClick()
            waitForTag("job_offer_sent_${offered.id}")
            // The backend's offers are searched by value, because the test only knows which
            // delivery and courier the offer must name.
            assertTrue(backend.state.offers.values.any { it.deliveryId == offered.id && it.courierId == courier.id })
        }
    }

    @Test
    fun aFeedJobShowsBothEndsAndTheLocatedCourierOnTheDrawnMap() {
        backend.state.seedCourier("+213555998877", "Karim", "SCOOTER", true)
        val job = backend.state.seedJob("+213661000001", 36.75, 3.05, 36.76, 3.06, "ENVELOPE", 400.0)
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Permission and a GPS fix are set up before launch, so the courier's position is already
        // known when the map is drawn. The fix at 36.74, 3.04 lies just south-west of the pickup
        // at 36.75, 3.05.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 36.74; longitude = 3.04 })
        ActivityScenario.launch(MainActivity::class.java).use {
            approvedCourierGoesOnline()
            waitForTag("job_map_${job.id}")
            compose.onNodeWithTag("job_map_${job.id}").performClick()
            // The two end labels are matched as fixed French text, while the courier's label is
            // the English name of the seeded SCOOTER vehicle, so all three markers must be drawn.
            for (label in listOf("Départ", "Arrivée", Translations.get(VehicleType.SCOOTER.labelKey, "en"))) {
                compose.waitUntil(15_000) { compose.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty() }
            }
            // Each label stands by its dot: pickup at 0.55, drop-off at 0.35 of the 240 dp map's height.
            val top = { t: String -> compose.onAllNodesWithText(t).fetchSemanticsNodes().last().boundsInRoot.top }
            // Départ sits lower, so its top is larger and the difference is positive: 0.55 − 0.35
            // = 0.2 of 240 dp, which is 48 px at density 1, with a 1 px tolerance. last() picks
            // the last matching node when a text appears more than once.
            assertEquals(0.2f * 240 * compose.density.density, top("Départ") - top("Arrivée"), 1f)
        }
    }

    @Test
    fun aLongDistanceJobIsAcceptedAfterTheTermsReminder() {
        val courier = backend.state.seedCourier("+213555998877", "Karim", "CAR", true)
        val job = backend.state.seedJob("+213661000001", 36.75, 3.05, 35.70, -0.63, "ENVELOPE", 3000.0)
        // The differing wilaya numbers are set on the seeded job before launch, and accepting this
        // job then goes through the long-distance reminder.
        job.fromWilaya = 16
        job.toWilaya = 31
        ActivityScenario.launch(MainActivity::class.java).use {
            approvedCourierGoesOnline()
            waitForTag("job_accept_${job.id}")
            compose.onNodeWithTag("job_accept_${job.id}").performClick()
            waitForTag("ld_ack")
            // The confirm button stays disabled until the acknowledgement is ticked.
            compose.onNodeWithTag("ld_confirm").assertIsNotEnabled()
            compose.onNodeWithTag("ld_ack").performClick()
            compose.onNodeWithTag("ld_confirm").performClick()
            // The assignment is checked on the backend's job object, which changes once the accept
            // request reaches the server.
            compose.waitUntil(15_000) { job.courierId == courier.id }
        }
    }
}
