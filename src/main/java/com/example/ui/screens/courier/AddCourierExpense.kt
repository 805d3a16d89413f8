/*
 * Sends a courier expense with the already-parsed amount; on success it clears the amount and note
 * inputs and calls reload, keeping the selected category for the next entry.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.MutableState
import com.example.api.CourierCashRegisterState
import com.example.api.GrowthApi
import kotlinx.coroutines.CoroutineScope

internal suspend fun addCourierExpense(
    phone: String, amt: Double,
    selectedCat: MutableState<String>, expAmount: MutableState<String>, expNote: MutableState<String>,
    busy: MutableState<Boolean>, scope: CoroutineScope,
    cr: MutableState<CourierCashRegisterState?>, loading: MutableState<Boolean>, err: MutableState<String?>,
) {
    val cat = selectedCat.value; val note = expNote.value.trim()
    val res = GrowthApi.addExpense(phone, cat, amt, note)
    if (res.isSuccess) { expAmount.value = ""; expNote.value = ""; reload(scope, phone, loading, err, cr) }
    else err.value = res.exceptionOrNull()?.let { it.message ?: it.toString() }
    // Reached on failure too, so busy always clears.
    busy.value = false
}
