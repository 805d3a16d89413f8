/*
 * Walks the sender workspace through the app against a Backend, using the package's helpers.
 * openSender launches the app already switched to the sender side, optionally with a registered
 * profile; goToRecipientStep picks pickup and dropoff; confirmRecipient asks to send. The tests
 * check that a delivery reaches the Backend and the courier job feed, that forgetting the sender
 * clears the profile but keeps the pairing, and that an unregistered or invalid sender is stopped
 * at signup. A last test checks that a delivered order can be rated. Backend changes are waited
 * for with await, which advances the compose clock and idles the main looper.
 */
package com.example.ui.screens.sender

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import backend.Backend
import com.example.pairing.PairingManager
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SenderPlaceTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend

    /**
     * startBackend also points routing at the Backend and turns map tiles off.
     */
    @Before fun start() { backend = startBackend() }
    @After fun stop() = backend.stop()

    /**
     * Posts a courier action (accept, pickup or complete) for a job straight to the Backend's HTTP
     * API as the seeded courier, and fails unless the answer is 200.
     */
    private fun courierDoes(action: String, id: Long) {
        val c = URL("${backend.url()}/api/courier/jobs/$id/$action").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(JSONObject().put("phone", "0661000001").put("vehicle_type", "SCOOTER").toString().toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    /**
     * Reads the jobs array of one courier's feed from the Backend.
     */
    private fun feedOf(courierPhone: String) =
        JSONObject(URL("${backend.url()}/api/courier/jobs?phone=$courierPhone").readText()).getJSONArray("jobs")

    @Test
    fun aRegisteredSenderPlacesADeliveryThatReachesTheStandInAndTheCourierFeed() {
        backend.state.seedCourier("0661000001", "Karim", "SCOOTER", true)
        compose.openSender(registeredAs = "Amel" to "0550123456").first.use {
            compose.goToRecipientStep()
            compose.confirmRecipient("Nadia", "0770112233")
            // Waits for both the Backend's record and the order detail screen before looking at
            // either.
            compose.await { backend.state.deliveries.isNotEmpty() && compose.has("sender_order_detail") }
            val placed = backend.state.deliveries.values.single()
            assertEquals("Nadia", placed.recipientName)
            // The new delivery must be the first job in the seeded courier's feed.
            assertEquals(placed.id, feedOf("0661000001").getJSONObject(0).getLong("id"))
        }
    }

    @Test
    fun notYouForgetsTheSenderAndTheDeviceStaysPaired() {
        val (scenario, vm) = compose.openSender(registeredAs = "Amel" to "0550123456")
        scenario.use {
            // Saved explicitly so the device pairs before the profile is forgotten.
            vm.saveSenderProfile()
            compose.await { PairingManager.state.value == "PAIRED" }
            compose.onNodeWithTag("sender_account").performClick()
            compose.onNodeWithTag("sender_forget").performClick()
            compose.waitForIdle()
            // Forgetting empties both the name and phone inputs, but the PAIRED state and the
            // Backend's pairing for that phone remain.
            assertEquals("" to "", vm.senderNameInput.value to vm.senderPhoneInput.value)
            assertEquals("PAIRED", PairingManager.state.value)
            assertTrue(backend.state.pairings.containsKey("0550123456"))
        }
    }

    @Test
    fun anUnregisteredSenderIsSentToRegistration() {
        compose.openSender().first.use {
            compose.goToRecipientStep()
            compose.confirmRecipient("Nadia", "0770112233")
            compose.await { compose.has("sender_signup_name") }
            // No delivery is created while the sender is unregistered.
            assertTrue(backend.state.deliveries.isEmpty())
        }
    }

    @Test
    fun aNameUnderTwoLettersOrAPhoneUnderNineDigitsIsRefused() {
        val (scenario, vm) = compose.openSender()
        scenario.use {
            compose.goToRecipientStep()
            compose.confirmRecipient("Nadia", "0770112233")
            compose.await { compose.has("sender_signup_name") }
            // A one-letter name is refused first; then a valid name with "+213 55012", which has
            // eight digits, gets the phone error.
            compose.onNodeWithTag("sender_signup_name").performTextInput("A")
            compose.onNodeWithTag("sender_signup_phone").performTextReplacement("+213 5501234")
            compose.onNodeWithTag("sender_signup_submit").performScrollTo().performClick()
            // The error text is looked up in the app's current language through tr.
            compose.onNodeWithText(tr("x_su_err_name", vm.language())).assertExists()
            compose.onNodeWithTag("sender_signup_name").performTextReplacement("Amel")
            compose.onNodeWithTag("sender_signup_phone").performTextReplacement("+213 55012")
            compose.onNodeWithTag("sender_signup_submit").performScrollTo().performClick()
            compose.onNodeWithText(tr("x_su_err_phone", vm.language())).assertExists()
            compose.waitForIdle()
            assertFalse(vm.isSenderRegistered.value)
            // Neither refusal registers the sender locally or creates an account on the Backend.
            assertTrue(backend.state.accounts.isEmpty())
        }
    }

    @Test
    fun aDeliveredOrderIsRated() {
        backend.state.seedCourier("0661000001", "Karim", "SCOOTER", true)
        val (scenario, vm) = compose.openSender(registeredAs = "Amel" to "0550123456")
        scenario.use {
            compose.goToRecipientStep()
            compose.confirmRecipient("Nadia", "0770112233")
            compose.await { compose.has("sender_order_detail") }
            val id = backend.state.deliveries.keys.single()
            // The courier moves the job through accept, pickup and complete over HTTP, in that
            // order.
            listOf("accept", "pickup", "complete").forEach { courierDoes(it, id) }
            // The app gets up to 60 s to see the DELIVERED status.
            compose.await(60_000) { vm.allRequests.value.single().status == "DELIVERED" }
            val detail = compose.onNodeWithTag("sender_order_detail")
            detail.performScrollToNode(hasTestTag("rating_star_5"))
            compose.onNodeWithTag("rating_star_5").performClick()
            // The submit button is waited on until enabled after a star is picked.
            compose.await { compose.onAllNodes(hasTestTag("submit_rating_button") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            detail.performScrollToNode(hasTestTag("submit_rating_button"))
            // Sent as a semantics OnClick action rather than a touch.
            compose.onNodeWithTag("submit_rating_button").performSemanticsAction(SemanticsActions.OnClick)
            // The Backend's rating, a Double, and the local one, an Int, must both read five.
            compose.await { backend.state.deliveries.getValue(id).rating == 5.0 && vm.allRequests.value.single().rating == 5 }
        }
    }
}
