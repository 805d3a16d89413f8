/*
 * Starts completing one delivery from a plain click callback. It first flags the delivery as busy
 * right away, then launches CompleteDeliveryAction in the given scope with the same state holders.
 * That action clears the flag when the API call ends, whatever the result.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CompleteDeliveryLauncher(
    private val d: AdminDeliveryItem,
    private val scope: CoroutineScope,
    private val busyDeliveryId: MutableState<Long?>,
    private val adminToken: String,
    private val actionMessage: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val couriers: MutableState<List<AdminCourier>>,
    private val summary: MutableState<AdminPendingSummary?>,
    private val hubs: MutableState<List<AdminHubItem>>,
    private val deliveries: MutableState<List<AdminDeliveryItem>>,
    private val foodOrders: MutableState<List<AdminFoodOrderItem>>,
) : () -> Unit {
    override fun invoke() {
        // This is set before launching, so the busy mark shows at once, before the network call
        // starts. CompleteDeliveryAction resets it on success and on failure.
        busyDeliveryId.value = d.id
        // The scope is also passed into the action, so the reload after a success runs in this
        // same scope.
        scope.launch {
            CompleteDeliveryAction(
                adminToken,
                d,
                busyDeliveryId,
                actionMessage,
                scope,
                loading,
                error,
                couriers,
                summary,
                hubs,
                deliveries,
                foodOrders,
            ).invoke()
        }
    }
}
