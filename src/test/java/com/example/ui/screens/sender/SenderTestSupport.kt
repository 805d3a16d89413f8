package com.example.ui.screens.sender

import android.content.Context
import android.location.Address
import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.example.MainActivity
import com.example.api.ApiConfig
import com.example.awaitStartChecks
import com.example.freshInstall
import com.example.ui.components.osmTilesOnline
import com.example.ui.util.geocoderOf
import com.example.ui.util.routingBase
import com.example.ui.viewmodel.DeliveryViewModel
import java.util.Locale
import org.robolectric.Shadows.shadowOf

/** The backend stand-in started and the app pointed at it (routing too; no map tiles). */
internal fun startBackend(): Backend = Backend.start().also {
    ApiConfig.base = it.url()
    routingBase = it.url()
    osmTilesOnline = false
}

internal fun ComposeTestRule.has(tag: String) = onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

/** Waits for [cond], letting the main looper run what the backend's answers posted to it. */
internal fun ComposeTestRule.await(ms: Long = 30_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "still waiting after $ms ms" }
        Thread.sleep(10)
    }
}

/** A fresh install started, then switched to the sender workspace the way the courier's switch does it. */
internal fun ComposeTestRule.openSender(
    registeredAs: Pair<String, String>? = null,
): Pair<ActivityScenario<MainActivity>, DeliveryViewModel> {
    val context = freshInstall()
    registeredAs?.let { (name, phone) ->
        context.getSharedPreferences(DeliveryViewModel.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("sender_registered", true).putString("sender_name", name).putString("sender_phone", phone).commit()
    }
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    awaitStartChecks()
    lateinit var vm: DeliveryViewModel
    scenario.onActivity { vm = ViewModelProvider(it)[DeliveryViewModel::class.java] }
    vm.switchMode("SENDER")
    await { has("send_where_root") }
    return scenario to vm
}

/** Types [place] into [field]; the Geocoder answers it at (lat, lng), and the first result is taken. */
internal fun ComposeTestRule.pickBySearch(field: String, results: String, place: String, lat: Double, lng: Double) {
    val address = Address(Locale.FRANCE).apply { setAddressLine(0, place); latitude = lat; longitude = lng }
    shadowOf(geocoderOf(ApplicationProvider.getApplicationContext<Context>())).setFromLocation(listOf(address))
    onNodeWithTag(field).performTextInput(place)
    await { has("${results}_0") }
    onNodeWithTag("${results}_0").performScrollTo().performClick()
}

/** From the where step to the recipient step of a city delivery (Alger Centre to Hydra). */
internal fun ComposeTestRule.goToRecipientStep() {
    pickBySearch("send_pickup_input", "send_pickup_result", "Alger Centre", 36.7753, 3.0601)
    pickBySearch("send_dropoff_input", "send_dropoff_result", "Hydra", 36.7431, 3.0244)
    await { onAllNodes(hasTestTag("send_options_continue") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag("send_options_continue").performClick()
    await { has("send_recipient_name") }
}

/** Fills the recipient and asks to send. */
internal fun ComposeTestRule.confirmRecipient(name: String, phone: String) {
    onNodeWithTag("send_recipient_name").performTextInput(name)
    onNodeWithTag("send_recipient_phone").performTextInput(phone)
    onNodeWithTag("send_confirm").performClick()
}
