/*
 * Cancels one delivery without asking for a reason. Invoking the instance marks the delivery busy
 * and launches AdminApi.cancelDelivery in the given scope. On success it posts a confirmation
 * message and refreshes every admin list through reloadAll. On failure it stores the error
 * message. The busy marker is cleared in both outcomes, so the row never stays locked once the
 * call has finished.
 */
package com.example.ui.screens

import com.example.api.AdminApi
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import kotlinx.coroutines.launch

internal class CancelDelivery(
    private val item: AdminDeliveryItem,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busyDeliveryId: androidx.compose.runtime.MutableState<Long?>,
    private val adminToken: String,
    private val actionMessage: androidx.compose.runtime.MutableState<String?>,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val couriers: androidx.compose.runtime.MutableState<List<AdminCourier>>,
    private val summary: androidx.compose.runtime.MutableState<AdminPendingSummary?>,
    private val hubs: androidx.compose.runtime.MutableState<List<AdminHubItem>>,
    private val deliveries: androidx.compose.runtime.MutableState<List<AdminDeliveryItem>>,
    private val foodOrders: androidx.compose.runtime.MutableState<List<AdminFoodOrderItem>>,
) : () -> Unit {
    override fun invoke() {
        // Marked before the coroutine starts, so the row shows as busy for the whole time the
        // request is pending.
        busyDeliveryId.value = item.id
        scope.launch {
            AdminApi.cancelDelivery(adminToken, item.id)
                .onSuccess {
                    // Cleared before reloadAll runs, so the row is released even while the lists
                    // are still refreshing.
                    busyDeliveryId.value = null
                    // For an item.id of 42, this produces "Course #42 annulée.".
                    actionMessage.value = "Course #${item.id} annulée."
                    reloadAll(
                        scope,
                        loading,
                        error,
                        adminToken,
                        couriers,
                        summary,
                        hubs,
                        deliveries,
                        foodOrders
                    )
                }
                .onFailure {
                    busyDeliveryId.value = null
                    // The throwable's message is stored as is, and it may be null. actionMessage
                    // is left untouched on failure.
                    error.value = it.message
                }
        }
    }
}
