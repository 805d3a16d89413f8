/*
 * Runs an approve-or-refuse decision on a courier's request as a suspend block, then updates
 * shared Compose state with the outcome. The API result drives one of two paths. On success it
 * clears the busy marker and the open inspection, posts a message chosen by the approve flag, and
 * calls reloadAll to refresh couriers, summary, hubs, deliveries and food orders. On failure it
 * only clears the busy marker and stores the error text.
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

internal class CourierApprovalAction(
    private val adminToken: String,
    private val target: AdminCourier,
    private val approve: Boolean,
    private val busyId: MutableState<Long?>,
    private val inspectingAccount: MutableState<AdminCourier?>,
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
    override suspend fun invoke(receiver: CoroutineScope) {
        val result = AdminApi.approveCourierRequest(adminToken, target.id, approve)
        result.onSuccess {
            busyId.value = null
            // Only the success path clears inspectingAccount, so after a failure the inspected
            // courier stays shown alongside the error.
            inspectingAccount.value = null
            actionMessage.value = if (approve) "Demande livreur approuvée." else "Demande livreur refusée."
            reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
        }
        result.onFailure {
            busyId.value = null
            error.value = it.message
        }
    }
}
