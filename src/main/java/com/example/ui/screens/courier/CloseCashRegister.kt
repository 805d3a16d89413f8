/*
 * Toggles the day's cash register between closed and reopened, and on success stores the returned
 * register and a status message.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.MutableState
import com.example.api.CourierCashRegisterState
import com.example.api.GrowthApi

internal suspend fun closeCashRegister(
    cr: CourierCashRegisterState, phone: String,
    state: MutableState<CourierCashRegisterState?>, busy: MutableState<Boolean>, statusMsg: MutableState<String?>,
) {
    // An open register (closedAt null) gets closed, and a closed one gets reopened.
    val toClose = cr.closedAt == null
    val res = GrowthApi.updateCashRegister(phone, closed = toClose)
    if (res.isSuccess) {
        state.value = res.getOrThrow()
        statusMsg.value = if (toClose) "✓ Caisse du jour clôturée !" else "✓ Caisse rouverte."
    }
    busy.value = false
}
