/*
 * Sends the duplicate-hub repair request and maps its Result onto Compose state. On success it
 * reports how many groups were repaired and passes the shared states to reloadAdminData. On
 * failure it stores the exception message in error. The repairingDuplicates flag is cleared first
 * in both branches.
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

internal suspend fun repairDuplicateHubsAction(
    adminToken: String,
    repairingDuplicates: MutableState<Boolean>,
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
    AdminApi.repairDuplicateHubs(adminToken).onSuccess { result ->
        repairingDuplicates.value = false
        // The result is interpolated as a count, so 3 gives "3 groupe(s) de doublons réparé(s)."
        actionMessage.value = "$result groupe(s) de doublons réparé(s)."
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
        // actionMessage keeps its previous text on this path, and only error changes.
        repairingDuplicates.value = false
        error.value = it.message
    }
}
