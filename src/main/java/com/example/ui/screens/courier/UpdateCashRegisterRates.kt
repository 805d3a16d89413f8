/*
 * Sends fl and rm as the two withdrawal fees; on success it stores the register the API returns,
 * and on failure the held state stays unchanged.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.MutableState
import com.example.api.CourierCashRegisterState
import com.example.api.GrowthApi

internal suspend fun updateCashRegisterRates(
    phone: String, fl: Double, rm: Double, state: MutableState<CourierCashRegisterState?>,
) {
    val res = GrowthApi.updateCashRegister(phone, withdrawalFeeLiq = fl, withdrawalFeeWal = rm)
    if (res.isSuccess) state.value = res.getOrThrow()
}
