/*
 * Handles an approve click on a courier by marking the courier busy at once, then launching the
 * status call on the given scope so the click returns immediately. When the call finishes, busyId
 * is cleared on both outcomes. Success posts a message with the courier's full name and reloads
 * all admin lists through reloadAll, while failure stores the error text.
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
import kotlinx.coroutines.launch

internal class ApproveCourierClick(
    private val courier: AdminCourier,
    private val scope: CoroutineScope,
    private val busyId: MutableState<Long?>,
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
        // Set before launch so the busy marker for this courier id is in place before any network
        // work starts.
        busyId.value = courier.id
        scope.launch {
            AdminApi.setCourierStatus(adminToken, courier.id, "approve")
                .onSuccess {
                    busyId.value = null
                    actionMessage.value = "${courier.fullName} approuvé."
                    reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
                }
                .onFailure {
                    busyId.value = null
                    error.value = it.message
                }
        }
    }
}
