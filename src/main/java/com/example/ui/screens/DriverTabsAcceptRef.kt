/*
 * Builds an accept callback for a job. The object keeps the view model, language, scope, feed,
 * driver, vehicle, context, job meta and the screen's shared states. When it is invoked with a
 * NetworkJob, it passes all of them and that job to driverTabsAccept.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.api.NetworkJob
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType
import com.example.ui.components.courier.CourierTab
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.viewmodel.DeliveryViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * As a Function1, an instance fits any (NetworkJob) -> Unit callback slot. The MutableState fields
 * are references, so writes made through them reach the states the screen itself reads.
 */
internal class DriverTabsAcceptRef(private val viewModel: DeliveryViewModel, private val lang: String, private val coroutineScope: CoroutineScope, private val sheetJob: MutableState<NetworkJob?>, private val sheetMode: MutableState<SheetMode>, private val feed: CourierFeedState, private val driver: DriverProfile, private val approvedVehicle: VehicleType, private val context: Context, private val meta: CourierJobMeta, private val awaiting: MutableState<Boolean>, private val acceptedPay: MutableState<NetworkJob?>, private val userPicked: MutableState<Boolean>, private val tab: MutableState<CourierTab>, private val statusKick: MutableState<Int>) : Function1<NetworkJob, Unit> { override fun invoke(job: NetworkJob) { driverTabsAccept(viewModel, driver, approvedVehicle, feed, lang, context, coroutineScope, meta, awaiting, acceptedPay, userPicked, tab, statusKick, sheetJob, sheetMode, job) } }
