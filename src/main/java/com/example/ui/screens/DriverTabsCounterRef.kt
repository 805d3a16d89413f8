/*
 * Builds the counter-offer callback. It keeps the view model, language, sheet states and the ld
 * amount, departure, arrival and arrival-touched states, and forwards them with the invoked job to
 * driverTabsCounter.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.api.NetworkJob
import com.example.ui.viewmodel.DeliveryViewModel

internal class DriverTabsCounterRef(private val viewModel: DeliveryViewModel, private val lang: String, private val sheetJob: MutableState<NetworkJob?>, private val ldAmount: MutableState<Double?>, private val ldDeparture: MutableState<Long>, private val ldArrival: MutableState<Long>, private val ldArrivalTouched: MutableState<Boolean>, private val sheetMode: MutableState<SheetMode>) : Function1<NetworkJob, Unit> { override fun invoke(job: NetworkJob) { driverTabsCounter(viewModel, lang, sheetJob, sheetMode, ldAmount, ldDeparture, ldArrival, ldArrivalTouched, job) } }
