/*
 * Approves a pending courier request through AdminApi.approveCourierRequest with true as the
 * decision flag. On success it shows a confirmation message and calls reloadAll with the scope and
 * every state holder; on failure it copies the exception's message into error.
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
  actionMessage: MutableState<String>,
  scope: CoroutineScope,
  loading: MutableState<Boolean>,
  error: MutableState<String?>,
  couriers: MutableState<List<AdminCourier>>,
  summary: MutableState<AdminPendingSummary>,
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
