/*
 * Packages one courier's admin action as a plain no-argument click callback. It holds the courier,
 * coroutine scope, admin token and every shared screen state the action may touch, so a caller can
 * hand it over as a () -> Unit without passing those values again.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CourierActionHandler(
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
  /**
   * Returns as soon as the coroutine is launched. busyId is written first, on the calling thread,
   * so it already holds this courier's id before courierAction starts and while it is pending.
   */
  override fun invoke() {
    // Mark this courier as busy, then run the action in the background.
    busyId.value = courier.id
    scope.launch {
      courierAction(
        adminToken,
        courier,
        busyId,
        actionMessage,
        scope,
        loading,
        error,
        couriers,
        summary,
        hubs,
        deliveries,
        foodOrders,
      )
    }
  }
}
