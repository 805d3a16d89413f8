/*
 * Refuses a pending vehicle through the same AdminApi.approveVehicle call as the approval path,
 * with false as the decision flag. On success it sets a refusal message and calls reloadAll with
 * the scope and all state holders; on failure it copies the exception's message into error.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.AdminApi
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import com.example.api.PendingVehicleItem
import kotlinx.coroutines.CoroutineScope

internal suspend fun rejectVehicleAction(
  adminToken: String,
  item: PendingVehicleItem,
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
  // error is nullable, so a failure whose exception carries no message sets error to null.
  AdminApi.approveVehicle(adminToken, item.id, false)
    .onSuccess {
      actionMessage.value = "Véhicule refusé"
      reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
    }
    .onFailure { e ->
      error.value = e.message
    }
}
