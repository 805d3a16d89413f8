/*
 * Deletes one expense by its id for the given phone, and calls reload only when the API reports
 * success.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.MutableState
import com.example.api.CourierCashRegisterState
import com.example.api.CourierExpenseItem
import com.example.api.GrowthApi
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteCourierExpense(
    item: CourierExpenseItem, phone: String,
    cr: MutableState<CourierCashRegisterState?>, scope: CoroutineScope, loading: MutableState<Boolean>, err: MutableState<String?>,
) {
    val res = GrowthApi.deleteExpense(item.id, phone)
    // On failure no state changes here, and no busy flag or error is set.
    if (res.isSuccess) reload(scope, phone, loading, err, cr)
}
