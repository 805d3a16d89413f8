/*
 * Forwards every emitted busy flag, repeats included, to PushRegistrar.setCourierBusy with the
 * application context.
 */
package com.example.ui.viewmodel

import android.app.Application

internal class BusyKeeperCollector(private val viewModel: DeliveryViewModel) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        com.example.push.PushRegistrar.setCourierBusy(viewModel.getApplication<Application>(), value)
    }
}
