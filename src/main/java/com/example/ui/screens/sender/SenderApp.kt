/*
 * The sender workspace: the header chrome (bell, account) and two tabs. "Send" runs the three
 * steps of a city delivery (where, what and which vehicle at which price, who receives it), and
 * sends a sender who has not signed up yet to the sign-up form before the request is placed.
 * "Track" lists the sender's orders and follows one of them.
 */
package com.example.ui.screens.sender

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.data.model.DeliveryRequest
import com.example.data.model.ParcelType
import com.example.data.model.ReachState
import com.example.data.model.VehicleType
import com.example.ui.screens.SenderVerificationScreen
import com.example.ui.util.RefusalTexts
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

/**
 * SEND and ORDERS each have a tab in the bottom bar. ACCOUNT has no tab and opens only through the
 * header avatar, so neither tab is shown as selected while it is up.
 */
enum class SenderPage { SEND, ORDERS, ACCOUNT }

@Composable
fun SenderApp(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    lang: String,
    unread: Int,
    onBell: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    var page by rememberSaveable { mutableStateOf(SenderPage.SEND) }
    // The Send flow's position: 1 shows WhereScreen, 2 shows OptionsStep, and any other value
    // shows RecipientStep. A successful booking in place() sets it back to 1.
    var step by rememberSaveable { mutableIntStateOf(1) }
    var parcel by rememberSaveable { mutableStateOf(ParcelType.DEFAULT) }
    // Stays null until the sender picks a vehicle. The pick is kept here even when the parcel no
    // longer allows it; chosenVehicle decides whether it applies.
    var vehicle by rememberSaveable { mutableStateOf<VehicleType?>(null) }
    // While true, the verification form replaces whatever page or step is showing, because it is
    // the first branch of the when below.
    var registering by rememberSaveable { mutableStateOf(false) }
    var placing by rememberSaveable { mutableStateOf(false) }
    // The id of the order opened on the orders page. It is set to the new booking after a
    // successful place() and cleared when the Track tab is tapped.
    var openOrder by rememberSaveable { mutableStateOf<Long?>(null) }
    val name by viewModel.senderNameInput.collectAsState()
    val registered by viewModel.isSenderRegistered.collectAsState()
    val refusal by viewModel.registrationRefusal.collectAsState()
    val km by viewModel.routeKm.collectAsState()
    val ldForm by viewModel.ldForm.collectAsState()
    val ldQuote by viewModel.ldQuote.collectAsState()
    // A route to another wilaya (the reach panel's long-distance choice) is booked as long distance.
    val ld = remember(step) { viewModel.cityReach().let { it is ReachState.OtherWilaya && it.ldOpen } }
    // The long-distance form's own price wins over the quote's reference price. When both are null
    // the price is null, and place() then does nothing.
    val ldPrice = ldForm.price ?: ldQuote?.referencePrice
    // Initials come from the first letter of each space-separated word, at most two, upper-cased.
    // For example "ab cd ef" gives "AC". A blank name gives "", which the header shows as "?".
    val chrome = SxChrome(
        unread, name.split(" ").mapNotNull { it.firstOrNull() }.take(2).joinToString("").uppercase(),
        onBell, { page = SenderPage.ACCOUNT }, lang,
    )
    // The smallest vehicle the parcel allows unless the sender picked a larger one.
    val chosenVehicle = vehicle?.takeIf { it.capacity >= parcel.minVehicle.capacity && it.capacity <= parcel.maxVehicle.capacity }
        ?: parcel.minVehicle
    // A long-distance route has one price for every vehicle. A city price needs routeKm, so it
    // stays null until computeRoute has produced a distance.
    fun priceOf(v: VehicleType) = if (ld) ldPrice else km?.let { viewModel.cityPrice(parcel, v, it) }
    val price = priceOf(chosenVehicle)

    // The route is computed each time the flow enters step 2, so the distance is on its way when
    // OptionsStep asks for prices.
    LaunchedEffect(step) { if (step == 2) viewModel.computeRoute() }

    // Books the current price as a long-distance route or as a city request, depending on ld. On
    // success it opens the new order on the orders page and restarts the Send flow; on failure the
    // sender stays on the recipient step.
    fun place() {
        val p = price ?: return
        scope.launch {
            placing = true
            if (if (ld) viewModel.bookLdRoute(parcel, p) else viewModel.placeCityRequest(parcel, p)) {
                // lastBookedId is read only after the booking call has returned true.
                openOrder = viewModel.lastBookedId.value
                step = 1
                page = SenderPage.ORDERS
            }
            // Runs after both success and failure, so RecipientStep's placing flag clears either
            // way.
            placing = false
        }
    }

    Column(modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            when {
                registering -> {
                    // Back leaves the form and shows the step that was underneath, without placing
                    // the request.
                    BackHandler { registering = false }
                    // After an accepted registration, place() runs at once with the current price,
                    // so the sender does not have to tap send again.
                    SenderVerificationScreen(
                        lang,
                        onSubmit = { n, p -> viewModel.submitSenderRegistration(n, p) { ok -> if (ok) { registering = false; place() } } },
                        refusal = refusal?.let { RefusalTexts.localized(it, lang) },
                    )
                }
                page == SenderPage.SEND -> when (step) {
                    1 -> WhereScreen(viewModel, lang, requests, chrome, onContinue = { step = 2 })
                    2 -> OptionsStep(lang, chrome, parcel, chosenVehicle, { parcel = it }, { vehicle = it },
                        ::priceOf, onBack = { step = 1 }, onContinue = { step = 3 })
                    else -> RecipientStep(viewModel, lang, chrome, requests, price, placing, ld, onBack = { step = 2 },
                        onSend = { if (registered) place() else registering = true })
                }
                // The page reports opened and closed orders through this callback, so openOrder
                // lives here and survives switching tabs.
                page == SenderPage.ORDERS -> SenderOrdersPage(viewModel, requests, lang, chrome, openOrder) { openOrder = it }
                else -> SenderAccountPage(viewModel, lang, chrome) { page = SenderPage.SEND }
            }
        }
        NavigationBar {
            NavigationBarItem(
                selected = page == SenderPage.SEND, onClick = { page = SenderPage.SEND },
                icon = { Icon(Icons.Default.Send, null) }, label = { Text(tr("tab_send", lang)) },
                modifier = Modifier.testTag("sender_tab_send"),
            )
            NavigationBarItem(
                selected = page == SenderPage.ORDERS, onClick = { page = SenderPage.ORDERS; openOrder = null },
                icon = { Icon(Icons.Default.LocalShipping, null) }, label = { Text(tr("tab_track", lang)) },
                modifier = Modifier.testTag("sender_tab_orders"),
            )
        }
    }
}
