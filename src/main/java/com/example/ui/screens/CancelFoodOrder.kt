/*
 * Cancels one food order with no reason given. Invoking the instance marks the order busy through
 * busyFoodOrderId and launches AdminApi.cancelFoodOrder in the supplied scope. On success it posts
 * a confirmation and reloads the couriers, summary, hubs, deliveries and food orders through
 * reloadAll. On failure it records the error instead. Both outcomes reset the busy marker.
 */
package com.example.ui.screens

import com.example.api.AdminApi
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import kotlinx.coroutines.launch

internal class CancelFoodOrder(
    private val item: AdminFoodOrderItem,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busyFoodOrderId: androidx.compose.runtime.MutableState<Long?>,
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
        // Set before the launch, so the busy marker is already visible when the request begins. It
        // stays set until the result arrives.
        busyFoodOrderId.value = item.id
        scope.launch {
            AdminApi.cancelFoodOrder(adminToken, item.id)
                .onSuccess {
                    // The marker is reset first, so the order's row is unlocked even while
                    // reloadAll is still refreshing the lists.
                    busyFoodOrderId.value = null
                    // For an item.id of 7, this yields "Commande repas #7 annulée.".
                    actionMessage.value = "Commande repas #${item.id} annulée."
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
                    busyFoodOrderId.value = null
                    // No reload happens on failure, so the lists keep their previous contents.
                    // error receives it.message, which may be null.
                    error.value = it.message
                }
        }
    }
}
