/*
 * Sends the courier's answer from the job sheet through the view model: either a counter-offer or
 * a direct acceptance, using the courier's current position and approved vehicle. Shared Compose
 * state ties it to the screen. sheetBusy marks the sheet as busy during the call. On success the
 * feed is updated and the sheet closed, and an acceptance also passes the returned job to taken().
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.NetworkJob
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType
import com.example.ui.components.courier.CourierTab
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.viewmodel.DeliveryViewModel

internal suspend fun driverTabsAcceptJob(
                            viewModel: DeliveryViewModel,
                            feed: CourierFeedState,
                            offer: Boolean,
                            job: NetworkJob,
                            driver: DriverProfile,
                            approvedVehicle: VehicleType,
                            sheetBusy: MutableState<Boolean>,
                            ldAmount: MutableState<Double?>,
                            ldDeparture: MutableState<Long>,
                            ldArrival: MutableState<Long>,
                            sheetMode: MutableState<SheetMode>,
                            sheetJob: MutableState<NetworkJob?>,
                            meta: CourierJobMeta,
                            awaiting: MutableState<Boolean>,
                            acceptedPay: MutableState<NetworkJob?>,
                            userPicked: MutableState<Boolean>,
                            tab: MutableState<CourierTab>
) {
    // Set before the first suspending call so the sheet shows as busy. It is cleared at the end
    // after either outcome of the Result, since failures are not handled here.
    sheetBusy.value = true
    val ack = viewModel.ldRappelCourier.ack()
    val point = feed.courierPoint
    val vehicleId = approvedVehicle.id
    // point is nullable, so lat and lng are both null when the feed has no courier point, and are
    // passed on as null.
    val lat = point?.first
    val lng = point?.second
    if (offer) {
        // Montant saisi, sinon le prix de la course
        val montant = ldAmount.value ?: job.price
        val disponible = ldDeparture.value
        val recuperation = ldArrival.value
        viewModel.ldOffer(job, driver, vehicleId, lat, lng, montant, disponible, recuperation, ack)
            .onSuccess { sent ->
                feed.withOffer(job.id, sent)
                closeSheet(viewModel, sheetMode, sheetJob, sheetBusy)
            }
    } else {
        viewModel.ldAccept(job, driver, vehicleId, lat, lng, null, null, ack)
            .onSuccess { mine ->
                feed.remove(job.id)
                closeSheet(viewModel, sheetMode, sheetJob, sheetBusy)
                markTaken(meta, awaiting, acceptedPay, userPicked, tab, mine)
            }
    }
    sheetBusy.value = false
}
