/*
 * Approves one courier through the admin API, then updates screen state from the returned Result.
 * Success closes the inspected account, posts a confirmation naming the courier and passes the
 * scope, flags, token and all list states to reloadAll. Failure only records the error.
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

internal suspend fun approveCourier(
    adminToken: String,
    target: AdminCourier,
    busyId: MutableState<Long?>,
    inspectingAccount: MutableState<AdminCourier?>,
    actionMessage: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    couriers: MutableState<List<AdminCourier>>,
    summary: MutableState<AdminPendingSummary?>,
    hubs: MutableState<List<AdminHubItem>>,
    deliveries: MutableState<List<AdminDeliveryItem>>,
    foodOrders: MutableState<List<AdminFoodOrderItem>>
) {
    // busyId is reset on both branches, so no courier stays marked busy whatever the outcome.
    AdminApi.setCourierStatus(adminToken, target.id, "approve").fold(
        onSuccess = {
            busyId.value = null
            inspectingAccount.value = null
            actionMessage.value = "${target.fullName} approuvé."
            reloadAll(
                scope,
                loading,
                error,
                adminToken,
                couriers,
                summary,
                hubs,
                deliveries,
                foodOrders
            )
        },
        onFailure = {
            busyId.value = null; error.value = it.message
        }
    )
}
