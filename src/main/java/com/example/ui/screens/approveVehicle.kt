/*
 * Approves or refuses a courier's vehicle through the admin API, and the approve flag chooses both
 * the request and the confirmation text. Unlike the courier status calls, it sends a Boolean
 * rather than an action string. Success clears busyId and the inspected account and calls
 * reloadAll, while failure clears busyId and stores the message.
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

internal suspend fun approveVehicle(
    adminToken: String,
    target: AdminCourier,
    approve: Boolean,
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
    AdminApi.approveVehicle(adminToken, target.id, approve).fold(
        onSuccess = {
            busyId.value = null
            inspectingAccount.value = null
            actionMessage.value = if (approve) "Véhicule approuvé." else "Véhicule refusé."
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
