/*
 * Top-level handlers for the courier screen that turn UI events into DeliveryViewModel calls,
 * writes to shared MutableState holders, or coroutines. The three tab handlers all go through
 * openTab with the same userPicked and tab holders. Both sheet-close paths end in closeSheet. The
 * offer and confirm handlers launch coroutines in a scope the caller supplies, then run
 * submitOffer or confirmJob. They pass the holders themselves rather than their values, so the
 * suspended work can update the sheet, the awaiting job and the tab state once it finishes.
 * ldRappelSection reads its state through the current* accessors and writes back only through the
 * on*Changed handlers.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.NetworkJob
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierTab
import com.example.ui.screens.courier.AmountChoices
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.screens.courier.CourierTimeChooser
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun openActiveTab(userPicked: MutableState<Boolean>, tab: MutableState<CourierTab>) {
    openTab(userPicked, tab, CourierTab.ACTIVE)
}

/**
 * Only status is replaced; every other field comes from the driver snapshot passed in, and the
 * whole copy goes to updateDriver.
 */
internal fun goOnline(viewModel: DeliveryViewModel, driver: DriverProfile) {
    viewModel.updateDriver(driver.copy(status = "ONLINE"))
}

internal fun openAccountTab(userPicked: MutableState<Boolean>, tab: MutableState<CourierTab>) {
    openTab(userPicked, tab, CourierTab.ACCOUNT)
}

internal fun onFeedRefresh(coroutineScope: CoroutineScope, feed: CourierFeedState, context: Context) {
    coroutineScope.launch { reloadFeed(feed, context) }
}

internal fun onDismissAcceptError(viewModel: DeliveryViewModel) {
    viewModel.dismissAcceptError()
}

/**
 * runCatching swallows any failure from startActivity, such as no app handling ACTION_DIAL, so a
 * tap does nothing instead of crashing. FLAG_ACTIVITY_NEW_TASK lets the dial intent start from a
 * non-Activity context.
 */
internal fun BoxScope.dialSupport(context: Context) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:0555010000"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

internal fun openJobsTab(userPicked: MutableState<Boolean>, tab: MutableState<CourierTab>) {
    openTab(userPicked, tab, CourierTab.JOBS)
}

/**
 * true maps to "ONLINE" and false to "OFFLINE"; the rest of the profile is copied unchanged.
 */
internal fun setDriverOnline(viewModel: DeliveryViewModel, driver: DriverProfile, on: Boolean) {
    viewModel.updateDriver(driver.copy(status = if (on) "ONLINE" else "OFFLINE"))
}

internal fun onSwitchToSender(viewModel: DeliveryViewModel, onSwitchToSender: () -> Unit) {
    // The caller's callback runs only when switchMode reports success, so a refused switch leaves
    // the courier screen in place.
    if (viewModel.switchMode("SENDER")) onSwitchToSender()
}

internal fun onVehiclePicked(
    driver: DriverProfile,
    pendingVehicle: VehicleType?,
    viewModel: DeliveryViewModel,
    localPendingVehicle: MutableState<VehicleType?>,
    statusKick: MutableState<Int>,
    picked: VehicleType,
) {
    // The update happens when the pick differs from the vehicle stored on the driver, or when a
    // vehicle is still pending. Re-picking the current vehicle with nothing pending does nothing.
    // Picking the current one while another is pending still sends the update and clears the
    // mismatch.
    if (picked != VehicleType.fromId(driver.vehicleType) || pendingVehicle != null) {
        viewModel.updateDriver(driver.copy(vehicleType = picked.id))
        setLocalPendingVehicle(localPendingVehicle, picked)
        // The counter only ever grows by one per accepted pick, for example 3 to 4, so anything
        // keyed on it sees a new value each time.
        setStatusKick(statusKick, currentStatusKick(statusKick) + 1)
    }
}

internal fun onSheetClosed(
    viewModel: DeliveryViewModel,
    sheetMode: MutableState<SheetMode?>,
    sheetJob: MutableState<NetworkJob?>,
    sheetBusy: MutableState<Boolean>,
) {
    closeSheet(viewModel, sheetMode, sheetJob, sheetBusy)
}

internal fun onOfferAccepted(
    coroutineScope: CoroutineScope,
    feed: CourierFeedState,
    sj: NetworkJob,
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    approvedVehicle: VehicleType?,
    context: Context,
    sheetMode: MutableState<SheetMode?>,
    sheetJob: MutableState<NetworkJob?>,
    sheetBusy: MutableState<Boolean>,
    amount: Double,
) {
    // submitOffer is given the sheet holders as well as the amount, so it can change or close the
    // sheet after the offer is sent.
    coroutineScope.launch {
        submitOffer(feed, sj, viewModel, driver, amount, approvedVehicle, context, sheetMode, sheetJob, sheetBusy)
    }
}

internal fun setLdAccepted(viewModel: DeliveryViewModel, it: Boolean) {
    viewModel.ldRappelCourier.accepted = it
}

internal fun loadLdRappelCourier(
    viewModel: DeliveryViewModel,
    offer: Boolean,
    sj: NetworkJob,
    lang: String,
    ldAmount: MutableState<Double?>,
) {
    // With offer true, the chosen amount wins and the job price is the fallback. For example, a
    // null amount and a price of 40.0 loads 40.0. Without an offer, the job price is always used.
    viewModel.ldRappelCourier.load(if (offer) currentLdAmount(ldAmount) ?: sj.price else sj.price, lang)
}

internal fun onLdSheetClosed(
    viewModel: DeliveryViewModel,
    sheetMode: MutableState<SheetMode?>,
    sheetJob: MutableState<NetworkJob?>,
    sheetBusy: MutableState<Boolean>,
) {
    closeSheet(viewModel, sheetMode, sheetJob, sheetBusy)
}

internal fun confirmJobClicked(
    coroutineScope: CoroutineScope,
    viewModel: DeliveryViewModel,
    feed: CourierFeedState,
    offer: Boolean,
    sj: NetworkJob,
    driver: DriverProfile,
    approvedVehicle: VehicleType?,
    sheetBusy: MutableState<Boolean>,
    ldAmount: MutableState<Double?>,
    ldDeparture: MutableState<Long>,
    ldArrival: MutableState<Long>,
    sheetMode: MutableState<SheetMode?>,
    sheetJob: MutableState<NetworkJob?>,
    meta: CourierJobMeta?,
    awaiting: MutableState<NetworkJob?>,
    acceptedPay: MutableState<Double?>,
    userPicked: MutableState<Boolean>,
    tab: MutableState<CourierTab?>,
) {
    // The holders are handed to confirmJob as references, so the values it sees are the ones
    // current when the coroutine runs, not at click time.
    coroutineScope.launch {
        confirmJob(
            viewModel, feed, offer, sj, driver, approvedVehicle, sheetBusy, ldAmount, ldDeparture, ldArrival,
            sheetMode, sheetJob, meta, awaiting, acceptedPay, userPicked, tab,
        )
    }
}

/**
 * Renders nothing unless offer is true. Departure changes also receive the arrival holders and the
 * touched flag, while arrival changes update both the arrival holder and that flag.
 */
@Composable
internal fun ldRappelSection(
    offer: Boolean,
    sj: NetworkJob,
    lang: String,
    timeError: String?,
    ldAmount: MutableState<Double?>,
    ldDeparture: MutableState<Long>,
    nowMs: State<Long>,
    ldArrivalTouched: MutableState<Boolean>,
    ldArrival: MutableState<Long>,
) {
    if (offer) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AmountChoices(
                sj,
                lang,
                currentLdAmount(ldAmount),
                { onLdAmountChanged(ldAmount, it) },
                "ld_offer_amount",
            )
            CourierTimeChooser(
                Translations.get("c_ldr_departure", lang),
                currentLdDeparture(ldDeparture),
                currentNowMs(nowMs),
                lang,
                "ld_dep",
                true,
                { onDepartureChanged(sj, ldDeparture, ldArrivalTouched, ldArrival, it) },
            )
            CourierTimeChooser(
                Translations.get("c_ldr_arrival", lang),
                currentLdArrival(ldArrival),
                currentNowMs(nowMs),
                lang,
                "ld_arr",
                false,
                { onArrivalChanged(ldArrival, ldArrivalTouched, it) },
            )
            // timeError is a translation key, not display text, so it goes through
            // Translations.get before being shown with the warning prefix.
            if (timeError != null) {
                Text(
                    "⚠ ${Translations.get(timeError, lang)}",
                    color = Color(0xFFB42318),
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.testTag("ld_time_error"),
                )
            }
        }
    }
}

/**
 * The only writer of ldAmount in this section, used by AmountChoices through a lambda.
 */
internal fun onLdAmountChanged(ldAmount: MutableState<Double?>, it: Double) {
    setLdAmount(ldAmount, it)
}
