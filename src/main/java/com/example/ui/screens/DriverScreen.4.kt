/*
 * Handles a courier's accept and counter actions on a feed job. The caller owns the screen state
 * as MutableState holders, and these handlers write it through setter helpers. Long-distance jobs
 * are routed into a sheet by setting sheetJob and sheetMode. City jobs are either claimed in a
 * coroutine or opened in the city offer sheet. Both paths dismiss any earlier accept error before
 * a sheet opens.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.api.NetworkJob
import com.example.data.model.DriverProfile
import com.example.data.model.LdTimes
import com.example.data.model.VehicleType
import com.example.ui.components.courier.CourierTab
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.screens.courier.offerAmounts
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Accepts [job]. Long-distance jobs open the accept sheet; others are claimed
 * directly, after which the feed is reloaded.
 */
internal fun driverTabsAccept(
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    approvedVehicle: VehicleType,
    feed: CourierFeedState,
    lang: String,
    context: Context,
    scope: CoroutineScope,
    meta: CourierJobMeta,
    awaiting: MutableState<Boolean>,
    acceptedPay: MutableState<NetworkJob>,
    userPicked: MutableState<Boolean>,
    tab: MutableState<CourierTab>,
    statusKick: MutableState<Int>,
    sheetJob: MutableState<NetworkJob?>, sheetMode: MutableState<SheetMode?>,
    job: NetworkJob,
) {
    if (job.isLongDistance) {
        // Long-distance jobs are not claimed directly; they go through the accept sheet.
        viewModel.dismissAcceptError()
        // The rappel data is loaded with the job's price and the UI language before the sheet mode
        // is set.
        viewModel.ldRappelCourier.load(job.price, lang)
        // The job is stored before the mode, the same order driverTabsCounter uses.
        setSheetJob(sheetJob, job)
        setSheetMode(sheetMode, SheetMode.LD_ACCEPT)
    } else scope.launch {
        // Marks this job as busy while the claim is in flight; it is cleared again after either
        // outcome.
        feed.setBusyId(job.id)
        when (val r = viewModel.acceptJob(job, driver.name, driver.phone, approvedVehicle.id)) {
            is DeliveryViewModel.AcceptOutcome.Accepted -> {
                // The job returned in the outcome, not the tapped one, is passed on here and to
                // driverTabsTaken.
                viewModel.acceptNetworkJob(r.job, driver)
                feed.remove(job.id) // it's now taken — keep it off the feed list
                driverTabsTaken(meta, awaiting, acceptedPay, userPicked, tab, r.job)
            }
            // Courier is paused: bump the status key so the status card refreshes.
            is DeliveryViewModel.AcceptOutcome.Failed -> if (r.error.refusal?.isCourierPaused == true) setStatusKick(statusKick, statusKickValue(statusKick) + 1)
        }
        feed.setBusyId(null)
        // The reload runs after both outcomes, so the local removal only covers the time until the
        // reload returns.
        feed.reload(context) // refresh the feed
    }
}

/** Opens the counter-offer sheet for [job], pre-filling long-distance defaults. */
internal fun driverTabsCounter(
    viewModel: DeliveryViewModel, lang: String,
    sheetJob: MutableState<NetworkJob?>, sheetMode: MutableState<SheetMode?>,
    ldAmount: MutableState<Double?>, ldDeparture: MutableState<Long>, ldArrival: MutableState<Long?>, ldArrivalTouched: MutableState<Boolean>,
    job: NetworkJob,
) {
    // Clear any previous rejection so re-opening the same context doesn't
    // immediately show an old error.
    viewModel.dismissAcceptError()
    setSheetJob(sheetJob, job)
    if (job.isLongDistance) {
        viewModel.ldRappelCourier.load(job.price, lang)
        // Pre-select defaults: first offer amount, default departure and estimated arrival.
        val now = System.currentTimeMillis()
        // Leaves the amount null when offerAmounts returns no values.
        setLdAmount(ldAmount, offerAmounts(job).firstOrNull())
        setLdDeparture(ldDeparture, LdTimes.defaultDeparture(now))
        // The arrival is derived from the departure just stored and read back, so the departure
        // must be set first. roadKm is null when longDistance is absent.
        setLdArrival(ldArrival, LdTimes.estimateArrival(ldDepartureValue(ldDeparture), job.longDistance?.roadKm))
        // Reset for every newly opened offer so the previous job's flag doesn't carry over.
        setLdArrivalTouched(ldArrivalTouched, false)
        setSheetMode(sheetMode, SheetMode.LD_OFFER)
    } else setSheetMode(sheetMode, SheetMode.CITY_OFFER)
}
