/*
 * Marks one delivery as completed through AdminApi and writes the outcome into the shared Compose
 * state. CompleteDeliveryLauncher runs it inside a coroutine after setting busyDeliveryId, and
 * both result branches clear that flag again.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.api.AdminApi
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary

import kotlinx.coroutines.CoroutineScope

internal class CompleteDeliveryAction(
    private val adminToken: String,
    private val d: AdminDeliveryItem,
    private val busyDeliveryId: MutableState<Long?>,
    private val actionMessage: MutableState<String?>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val couriers: MutableState<List<AdminCourier>>,
    private val summary: MutableState<AdminPendingSummary?>,
    private val hubs: MutableState<List<AdminHubItem>>,
    private val deliveries: MutableState<List<AdminDeliveryItem>>,
    private val foodOrders: MutableState<List<AdminFoodOrderItem>>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // On success a confirmation naming the delivery id is posted (id 42 gives "Course #42 …").
        // Then reloadAll is called with the same scope, token and state holders.
        AdminApi.completeDelivery(adminToken, d.id)
            .onSuccess {
                busyDeliveryId.value = null
                actionMessage.value = "Course #${d.id} marquée livrée."
                reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
            }
            .onFailure {
                busyDeliveryId.value = null
                // Throwable.message can be null, and in that case error is cleared instead of
                // being set.
                error.value = it.message
            }
    }
}
