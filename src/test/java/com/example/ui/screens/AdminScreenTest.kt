/*
 * Drives the admin workspace end to end under Robolectric. Each test seeds the Backend's state,
 * opens the admin desk through openAdmin, acts on screens by text and test tag, then checks both
 * the confirmation shown and the Backend's own records. Before each test, freshInstall runs, a new
 * Backend starts and ApiConfig.base is pointed at it. After each test, the Backend stops, so no
 * test sees another's server. openAdmin picks the admin choice on the role gate, logs in and runs
 * the test body while the activity is still open. waitFor is the one wait that login, tap and the
 * tests all share.
 */
package com.example.ui.screens

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import backend.Backend
import com.example.MainActivity
import com.example.api.ApiConfig
import com.example.awaitStartChecks
import com.example.freshInstall
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminScreenTest {
    /**
     * Created empty because every test launches its own activity through ActivityScenario instead
     * of setting content directly.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend

    @Before
    fun start() {
        freshInstall()
        backend = Backend.start()
        // The server has to be started before its url is read, so this assignment follows
        // Backend.start().
        ApiConfig.base = backend.url()
    }

    @After
    fun stop() = backend.stop()

    /** The app started, the role gate's admin choice taken (through the workspace switch if the app left the gate). */
    private fun openAdmin(password: String = Backend.ADMIN_PASSWORD, then: () -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.awaitStartChecks()
            // Falls back to "en" unless the activity's DeliveryViewModel reports a language, so
            // the labels looked up below match what the screen shows.
            var lang = "en"
            scenario.onActivity { lang = ViewModelProvider(it)[DeliveryViewModel::class.java].language() }
            val admin = Translations.get("manager_desk", lang)
            // If the admin label is not on screen, the app has left the role gate, so the
            // workspace switch is tapped first to get back to it.
            if (compose.onAllNodesWithText(admin).fetchSemanticsNodes().isEmpty()) tap(Translations.get("switch_workspace", lang), scroll = false)
            tap(admin, scroll = false)
            login(password)
            // then() runs inside use, while the activity is still alive.
            then()
        }
    }

    private fun login(password: String) {
        compose.waitFor("Mot de passe")
        // Clearing first means a second login after a wrong password does not add to the earlier
        // text.
        compose.onNodeWithTag("admin_password").performTextClearance()
        compose.onNodeWithTag("admin_password").performTextInput(password)
        compose.onNodeWithTag("admin_login").performClick()
    }

    /**
     * Waits up to ten seconds for any node with the text (matching it exactly when substring is
     * false), then returns a single-node interaction, which fails if several nodes match.
     */
    private fun ComposeTestRule.waitFor(text: String, substring: Boolean = true): SemanticsNodeInteraction {
        try {
            waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: Throwable) {
            // On timeout, the semantics tree is dumped to the log and to stdout before the failure
            // is rethrown.
            onAllNodes(isRoot()).printToLog("ADMINTEST"); println(onAllNodes(isRoot())[0].printToString())
            throw e
        }
        return onNodeWithText(text, substring)
    }

    /**
     * Matches the whole text, so a short label does not hit a longer one that contains it;
     * scrolling is on by default for items below the fold.
     */
    private fun tap(text: String, scroll: Boolean = true) =
        compose.waitFor(text, substring = false).let { if (scroll) it.performScrollTo() else it }.performClick()

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneOpensTheToDoList() {
        // A sender with a courierRequest set should appear as the one pending courier request on
        // the to-do list.
        val sender = backend.state.seedSender("0661000001", "Nadia Sender")
        sender.courierRequest = "Je veux livrer"
        // The first attempt uses a wrong password; the body then retries with the right one on the
        // same screen.
        openAdmin("wrong") {
            compose.waitFor("Wrong password")
            login(Backend.ADMIN_PASSWORD)
            compose.waitFor("Demandes livreur (1)")
            compose.waitFor("Nadia Sender")
        }
    }

    @Test
    fun approvingAPendingCourier() {
        val courier = backend.state.seedCourier("0770000002", "Karim Pending", "SCOOTER", false)
        openAdmin {
            tap("Comptes")
            compose.waitFor("Karim Pending")
            tap("Approuver")
            compose.waitFor("Karim Pending approuvé.")
            // Read from the seeded object after the UI action, so this passes only if the Backend
            // changed that same record.
            assertEquals("APPROVED", courier.status)
        }
    }

    @Test
    fun cancellingADeliveryWithAReason() {
        val d = backend.state.seedJob("0661000003", 36.75, 3.05, 36.76, 3.06, "ENVELOPE", 400.0)
        openAdmin {
            tap("Courses")
            tap("Annuler (motif)")
            compose.onNodeWithTag("admin_reason").performTextInput("Client injoignable")
            compose.onNodeWithTag("admin_reason_send").performClick()
            compose.waitFor("Course #${d.id} annulée.")
            assertEquals("CANCELLED", d.status)
            assertEquals("Client injoignable", d.cancelReason)
        }
    }

    @Test
    fun compensatingACourierReachesTheStandInWithTheTokenAsBearer() {
        val courier = backend.state.seedCourier("0770000004", "Samir Livreur", "SCOOTER", true)
        val d = backend.state.seedJob("0661000004", 36.75, 3.05, 36.76, 3.06, "ENVELOPE", 400.0)
        // Set directly on the seeded record, so the job already has a courier when the Courses
        // page loads.
        d.courierId = courier.id
        d.status = "ASSIGNED"
        openAdmin {
            tap("Courses")
            tap("Indemniser 50 %")
            compose.onNodeWithTag("admin_reason").performTextInput("Expéditeur absent")
            compose.onNodeWithTag("admin_reason_send").performClick()
            // The stand-in answers only a bearer token its login handed out, and only then records the reason.
            compose.waitFor("Indemnisation 50 % appliquée (#${d.id}).")
            assertEquals("Expéditeur absent", d.compensation)
        }
    }

    @Test
    fun aPushCampaignReportsTheNumberOfDevices() {
        // Two devices of different roles; the expected report below counts both.
        backend.state.devices["dev-a"] = JSONObject().put("phone", "0770000005").put("role", "COURIER")
        backend.state.devices["dev-b"] = JSONObject().put("phone", "0661000005").put("role", "SENDER")
        openAdmin {
            tap("Push")
            compose.onNodeWithTag("push_title").performTextInput("Promo")
            compose.onNodeWithTag("push_body").performTextInput("Livraison offerte ce soir")
            compose.onNodeWithTag("push_send").performClick()
            compose.waitFor("Campagne Push envoyée (2 appareils) !")
        }
    }
}
