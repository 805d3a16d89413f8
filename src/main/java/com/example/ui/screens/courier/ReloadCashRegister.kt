/*
 * Re-fetches the courier's register of the day into cr: loading is up while the call runs, and a
 * failure leaves the held register as it was and puts the error's message in err.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.MutableState
import com.example.api.CourierCashRegisterState
import com.example.api.GrowthApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun reload(
    scope: CoroutineScope, phone: String,
    loading: MutableState<Boolean>, err: MutableState<String?>, cr: MutableState<CourierCashRegisterState?>,
) {
    scope.launch {
        loading.value = true
        GrowthApi.cashRegister(phone)
            .onSuccess { cr.value = it; err.value = null }
            .onFailure { err.value = it.message ?: it.toString() }
        loading.value = false
    }
}
