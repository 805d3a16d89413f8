/*
 * Approves a pending vehicle through AdminApi.approveVehicle with true as the decision flag. On
 * success it sets a confirmation message and calls reloadAll with the scope and all state holders;
 * on failure it copies the exception's message into error.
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

internal suspend fun approveVehicleAction(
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
  // The returned Result is handled in place, so exactly one of the onSuccess or onFailure branches
  // runs for each call.
  AdminApi.approveVehicle(adminToken, item.id, true)
    .onSuccess {
      actionMessage.value = "Véhicule approuvé"
      reloadAll(scope, loading, error, adminToken, couriers, summary, hubs, deliveries, foodOrders)
    }
    .onFailure { e ->
      error.value = e.message
    }
}
