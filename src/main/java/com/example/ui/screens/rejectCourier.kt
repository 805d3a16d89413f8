/*
 * Rejects one courier account through the admin API and acts on the returned Result. It follows
 * the approval flow and differs only in the "reject" action string and the refusal message.
 * Success clears the inspected account and calls reloadAll with every list state, while failure
 * keeps the account open.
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

internal suspend fun rejectCourier(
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
    // Whether the call succeeds or fails, busyId goes back to null and releases the busy marker
    // for this courier.
    AdminApi.setCourierStatus(adminToken, target.id, "reject").fold(
        onSuccess = {
            busyId.value = null
            inspectingAccount.value = null
            actionMessage.value = "${target.fullName} refusé."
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
