/*
 * Applies a courier compensation for one delivery with a given reason. It is a suspending step, so
 * the caller must run it inside a coroutine. Unlike the callback actions, run never sets the busy
 * mark itself; it only clears it once the API answers. Success posts a confirmation and passes the
 * shared holders to reloadAll, while failure writes the error message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.api.AdminApi
import com.example.api.AdminCourier
import com.example.api.AdminDeliveryItem
import com.example.api.AdminFoodOrderItem
import com.example.api.AdminHubItem
import com.example.api.AdminPendingSummary
import com.example.api.compensateCourier

import kotlinx.coroutines.CoroutineScope

internal class CompensateCourierTask(
    val adminToken: String,
    val item: AdminDeliveryItem,
    val reason: String,
    val busyDeliveryId: MutableState<Long?>,
    val actionMessage: MutableState<String?>,
    val scope: CoroutineScope,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val couriers: MutableState<List<AdminCourier>>,
    val summary: MutableState<AdminPendingSummary?>,
    val hubs: MutableState<List<AdminHubItem>>,
    val deliveries: MutableState<List<AdminDeliveryItem>>,
    val foodOrders: MutableState<List<AdminFoodOrderItem>>,
) {

        suspend fun run() {
            val res = AdminApi.compensateCourier(reason, item.id, adminToken)
            res.onSuccess {
                busyDeliveryId.value = null
                actionMessage.value = "Indemnisation 50 % appliquée (#${item.id})."
                // These arguments are positional, so their order must match the parameter order of
                // reloadAll.
                reloadAll(
                    scope,
                    loading,
                    error,
                    adminToken,
                    couriers,
                    summary,
                    hubs,
                    deliveries,
                    foodOrders,
                )
            }.onFailure {
                busyDeliveryId.value = null
                error.value = it.message
            }
        }
}
