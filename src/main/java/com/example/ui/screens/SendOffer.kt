/*
 * Sends a driver's priced offer on a job while the feed marks that job as sending. On success, it
 * stores the offer in the feed and closes the sheet.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.api.NetworkJob
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.viewmodel.DeliveryViewModel

internal suspend fun sendOffer(feed: CourierFeedState, job: NetworkJob, model: DeliveryViewModel, driver: DriverProfile, amount: Double, approvedVehicle: VehicleType, context: Context, sheetMode: MutableState<SheetMode>, sheetJob: MutableState<NetworkJob?>, sheetBusy: MutableState<Boolean>) {
    // Marks the job whose offer is in flight; this is cleared below whether the offer succeeds or
    // fails.
    feed.sendingOfferFor = job.id
    val offerResult = model.offerJob(job = job, courierName = driver.name, courierPhone = driver.phone, priceUzs = amount, vehicleId = approvedVehicle.id, courierLat = feed.courierPoint?.first, courierLon = feed.courierPoint?.second)
    // A failed offer stores nothing and leaves the sheet open.
    if (offerResult.isSuccess) { val offer = offerResult.getOrNull()!!; feed.withOffer(job.id, offer); closeSheet(model, sheetMode, sheetJob, sheetBusy) }
    feed.sendingOfferFor = null
    // Runs on both paths, without force.
    feed.reload(context)
}
