/*
 * Sends the hub analysis-and-repair request with the admin token and turns its Result into UI
 * state. On success it shows the returned text and passes the same states to reloadAdminData. On
 * failure it writes the exception message to error. Both branches reset the analyzing flag, so the
 * busy indicator clears whatever the outcome.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.AdminApi
import com.example.api.analyzeRepairHubs
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import kotlinx.coroutines.CoroutineScope

internal suspend fun analyzeRepairHubsAction(
    adminToken: String,
    analyzingHubs: MutableState<Boolean>,
    actionMessage: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    couriers: MutableState<List<AdminCourier>>,
    pendingSummary: MutableState<AdminPendingSummary?>,
    hubs: MutableState<List<AdminHubItem>>,
    deliveries: MutableState<List<AdminDeliveryItem>>,
    foodOrders: MutableState<List<AdminFoodOrderItem>>,
) {
    AdminApi.analyzeRepairHubs(adminToken).onSuccess { repair ->
        analyzingHubs.value = false
        // The repair value is shown unchanged, unlike the duplicate action, which formats a count.
        actionMessage.value = repair
        reloadAdminData(
            scope = scope,
            loading = loading,
            error = error,
            adminToken = adminToken,
            couriers = couriers,
            pendingSummary = pendingSummary,
            hubs = hubs,
            deliveries = deliveries,
            foodOrders = foodOrders,
        )
    }.onFailure {
        analyzingHubs.value = false
        // Throwable.message may be null, which error accepts because it is a String?.
        error.value = it.message
    }
}
