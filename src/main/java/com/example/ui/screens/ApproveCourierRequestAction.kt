/*
 * Approves a pending courier request through AdminApi.approveCourierRequest with true as the
 * decision flag. On success it shows a confirmation message and calls reloadAll with the scope and
 * every state holder; on failure it copies the exception's message into error.
 * ApproveCourierRequestAction is the refusing twin: the same call with approve = false.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.AdminApi
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import com.example.api.PendingCourierRequestItem
import kotlinx.coroutines.CoroutineScope

internal suspend fun approveCourierRequestAction(
  adminToken: String,
  item: PendingCourierRequestItem,
  actionMessage: MutableState<String?>,
  scope: CoroutineScope,
  loading: MutableState<Boolean>,
  error: MutableState<String?>,
  couriers: MutableState<List<AdminCourier>>,
  summary: MutableState<AdminPendingSummary?>,
  hubs: MutableState<List<AdminHubItem>>,
  deliveries: MutableState<List<AdminDeliveryItem>>,
  foodOrders: MutableState<List<AdminFoodOrderItem>>,
) {
  AdminApi.approveCourierRequest(adminToken, item.id, true)
    .onSuccess {
      // actionMessage is written only on success, so a failed call leaves the previous message in
      // place.
      actionMessage.value = "Demande approuvée"
      reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
    }
    .onFailure { e ->
      error.value = e.message
    }
}

internal class ApproveCourierRequestAction(
    private val adminToken: String,
    private val r: PendingCourierRequestItem,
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
        AdminApi.approveCourierRequest(adminToken, r.id, approve = false)
            .onSuccess {
                actionMessage.value = "Demande refusée"
                reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
            }
            .onFailure { error.value = it.message }
    }
}
