package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import backend.Backend
import com.example.api.ApiConfig
import com.example.api.GrowthApi
import com.example.data.model.VehicleType
import com.example.ui.components.Translations
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The courier account pages from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class AccountPagesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend
    private val phone = "+213555998877"

    @Before fun start() {
        backend = Backend.start()
        ApiConfig.base = backend.url()
        freshInstall()
    }

    @After fun stop() = backend.stop()

    private fun waitForTag(tag: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    private fun tapText(text: String) {
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(text)[0].performClick()
    }

    private fun shown(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    /** Signs the approved courier in and opens [page] from the ACCOUNT tab. */
    private fun openPage(page: String) {
        compose.awaitStartChecks()
        waitForTag("signup_phone_input")
        compose.onNodeWithTag("signup_phone_input").performTextReplacement("+213 555 99 88 77")
        compose.onNodeWithTag("signup_phone_continue").performClick()
        compose.onNodeWithTag("signup_name_input").performTextReplacement("Karim")
        compose.onNodeWithTag("signup_finish").performScrollTo().performClick()
        waitForTag("courier_tab_account")
        compose.onNodeWithTag("courier_tab_account").performClick()
        waitForTag("account_page_$page")
        compose.onNodeWithTag("account_page_$page").performScrollTo().performClick()
    }

    @Test
    fun theHistoryKeepsOnlyTheChosenPeriod() {
        val courier = backend.state.seedCourier(phone, "Karim", "SCOOTER", true)
        val (recent, old) = listOf(60_000L, 40L * 86_400_000).map { ago ->
            backend.state.seedJob("+213661000001", 36.75, 3.05, 36.76, 3.06, "ENVELOPE", 400.0).apply {
                status = "DELIVERED"; courierId = courier.id
                deliveredAt = backend.state.now() - ago; assignedAt = deliveredAt - 600_000
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openPage("history")
            waitForTag("history_job_${old.id}")
            assertTrue(shown("history_job_${recent.id}"))
            compose.onNodeWithTag("history_period_today").performClick()
            compose.waitForIdle()
            assertTrue(shown("history_job_${recent.id}"))
            assertTrue(!shown("history_job_${old.id}"))
        }
    }

    @Test
    fun aBlankOrNonNumericExpenseAmountIsRefused() {
        backend.state.seedCourier(phone, "Karim", "SCOOTER", true)
        ActivityScenario.launch(MainActivity::class.java).use {
            openPage("cash_register")
            waitForTag("expense_add")
            compose.onNodeWithTag("expense_add").performScrollTo().performClick()
            waitForTag("expense_amount_error")
            compose.onNodeWithTag("expense_amount").performScrollTo().performTextReplacement("abc")
            compose.onNodeWithTag("expense_add").performScrollTo().performClick()
            waitForTag("expense_amount_error")
            compose.waitForIdle()
            assertEquals(0, backend.state.account(phone).registers.values.sumOf { it.expenses.size })
            compose.onNodeWithTag("expense_amount").performScrollTo().performTextReplacement("350")
            compose.onNodeWithTag("expense_add").performScrollTo().performClick()
            compose.waitUntil(15_000) { backend.state.account(phone).registers.values.sumOf { it.expenses.size } == 1 }
        }
    }

    @Test
    fun aVehicleChangeReachesTheManagerWhoApprovesIt() {
        val courier = backend.state.seedCourier(phone, "Karim", "SCOOTER", true)
        ActivityScenario.launch(MainActivity::class.java).use {
            openPage("vehicle")
            waitForTag("vehicle_VAN")
            compose.onNodeWithTag("vehicle_VAN").performScrollTo().performClick()
            compose.waitUntil(15_000) { compose.waitForIdle(); courier.pendingVehicleType == "VAN" }
            // The pick sets off a fresh status fetch: the request is still shown after it.
            Thread.sleep(1_000)
            val requested = "Change requested: " + Translations.get(VehicleType.VAN.labelKey, "en")
            compose.waitUntil(15_000) { compose.onAllNodesWithText(requested).fetchSemanticsNodes().isNotEmpty() }
            // The manager's to-do lists the request; approving it there makes Van the courier's vehicle.
            tapText(Translations.get("switch_workspace", "en"))
            tapText(Translations.get("manager_desk", "en"))
            waitForTag("admin_password")
            compose.onNodeWithTag("admin_password").performTextReplacement(Backend.ADMIN_PASSWORD)
            compose.onNodeWithTag("admin_login").performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("SCOOTER → VAN").fetchSemanticsNodes().isNotEmpty() }
            tapText("Approuver")
            compose.waitUntil(15_000) { compose.waitForIdle(); courier.vehicleType == "VAN" && courier.pendingVehicleType == null }
        }
    }

    @Test
    fun aCourierAnnouncesATripTheSenderSeesThenCancelsIt() {
        backend.state.seedCourier(phone, "Karim", "CAR", true)
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Algiers"))
        try { ActivityScenario.launch(MainActivity::class.java).use {
            openPage("trips")
            waitForTag("trip_announce")
            compose.onNodeWithTag("trip_from").performTextReplacement("16")
            compose.onNodeWithTag("trip_to").performTextReplacement("31")
            compose.onNodeWithTag("trip_announce").performScrollTo().performClick()
            compose.waitUntil(15_000) { backend.state.trips.isNotEmpty() }
            val id = backend.state.trips.keys.single()
            waitForTag("trip_$id")
            // The departure is listed in the phone's local time, as the form took it.
            val local = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(backend.state.trips.getValue(id).departureAt))
            assertTrue(compose.onAllNodesWithText(local, substring = true).fetchSemanticsNodes().isNotEmpty())
            val seen = runBlocking { GrowthApi.publicAnnouncedTrips() }.getOrThrow().single()
            assertEquals(16 to 31, seen.fromWilaya to seen.toWilaya)
            compose.onNodeWithTag("trip_cancel_$id").performScrollTo().performClick()
            compose.waitUntil(15_000) { runBlocking { GrowthApi.publicAnnouncedTrips() }.getOrThrow().isEmpty() }
        } } finally { TimeZone.setDefault(zone) }
    }
}
