/*
 * Rejects a courier as a suspend block meant to run inside a coroutine, sending the reject status
 * for the courier's id. Its outcome updates shared state. Success clears the busy marker, posts a
 * refusal message with the courier's full name and refreshes every admin list through reloadAll on
 * the stored scope. Failure clears the busy marker and stores the error text.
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

internal class RejectCourierAction(
    private val adminToken: String,
    private val courier: AdminCourier,
    private val busyId: MutableState<Long?>,
    private val actionMessage: MutableState<String?>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val couriers: MutableState<List<AdminCourier>>,
    private val summary: MutableState<AdminPendingSummary?>,
    private val hubs: MutableState<List<AdminHubItem>>,
    private val deliveries: MutableState<List<AdminDeliveryItem>>,
    private val foodOrders: MutableState<List<AdminFoodOrderItem>>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The reload below goes through the constructor's scope, not this receiver.
     */
    override suspend fun invoke(receiver: CoroutineScope) {
        val result = AdminApi.setCourierStatus(adminToken, courier.id, "reject")
        result.onSuccess {
            busyId.value = null
            actionMessage.value = "${courier.fullName} refusé."
            reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
        }
        result.onFailure {
            busyId.value = null
            error.value = it.message
        }
    }
}
