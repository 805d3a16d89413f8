/*
 * Removes the courier from one delivery as a no-argument callback. The busy mark goes on the
 * delivery before the coroutine starts and is cleared on either outcome. On success a confirmation
 * is posted, then reloadAll gets every loading, error and data holder this object was built with.
 * On failure only the error is written. Most constructor fields exist only to carry those shared
 * holders through to that reload.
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
import kotlinx.coroutines.launch

internal class UnassignCourierAction(
    val item: AdminDeliveryItem,
    val scope: CoroutineScope,
    val busyDeliveryId: MutableState<Long?>,
    val adminToken: String,
    val actionMessage: MutableState<String?>,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val couriers: MutableState<List<AdminCourier>>,
    val summary: MutableState<AdminPendingSummary?>,
    val hubs: MutableState<List<AdminHubItem>>,
    val deliveries: MutableState<List<AdminDeliveryItem>>,
    val foodOrders: MutableState<List<AdminFoodOrderItem>>,
) : () -> Unit {

        override fun invoke() {
            busyDeliveryId.value = item.id
            scope.launch {
                val res = AdminApi.unassignDelivery(adminToken, item.id)
                res.onSuccess {
                    // The busy mark is cleared before the reload starts, so the row is usable
                    // again while the lists refresh.
                    busyDeliveryId.value = null
                    actionMessage.value = "Livreur retiré de la course #${item.id}."
                    reloadAll(
                        scope = scope,
                        loading = loading,
                        error = error,
                        adminToken = adminToken,
                        couriers = couriers,
                        summary = summary,
                        hubs = hubs,
                        deliveries = deliveries,
                        foodOrders = foodOrders,
                    )
                }.onFailure {
                    busyDeliveryId.value = null
                    // it.message may be null, and then the error state is set to null as well.
                    error.value = it.message
                }
            }
        }
}
