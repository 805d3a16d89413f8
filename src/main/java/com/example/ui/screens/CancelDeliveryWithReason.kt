/*
 * Turns a cancellation reason into a background request for one delivery. An instance serves
 * wherever a (String) -> Unit callback is expected. Invoking it marks the delivery busy, then
 * launches sendDeliveryCancellation with the token, the item, the reason and every shared screen
 * state holder.
 */
package com.example.ui.screens

import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import kotlinx.coroutines.launch

/**
 * The MutableState holders are the screen's own objects, so any write made through them is seen by
 * every composable reading the same state.
 */
internal class CancelDeliveryWithReason(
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
) : (String) -> Unit {
    override fun invoke(reason: String) {
        // Set synchronously before the launch, so the busy marker shows at once, even before the
        // coroutine runs. This class only sets it and never resets it.
        busyDeliveryId.value = item.id
        scope.launch {
            // The reason is forwarded unchanged. An empty string is passed as is, because nothing
            // here checks it.
            sendDeliveryCancellation(
                adminToken,
                item,
                reason,
                busyDeliveryId,
                actionMessage,
                scope,
                loading,
                error,
                couriers,
                summary,
                hubs,
                deliveries,
                foodOrders
            )
        }
    }
}
