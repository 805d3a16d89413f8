/*
 * Sends a completion reminder for one delivery as a no-argument callback. The busy mark is set at
 * once, the admin call runs in a coroutine, and the result lands in the shared message or error
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.api.AdminApi
import com.example.api.AdminDeliveryItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemindCompleteAction(
    val item: AdminDeliveryItem,
    val scope: CoroutineScope,
    val busyDeliveryId: MutableState<Long?>,
    val adminToken: String,
    val actionMessage: MutableState<String?>,
    val error: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        // This is set before the launch so the row reads as busy while the request is in flight.
        busyDeliveryId.value = item.id
        scope.launch {
            val res = AdminApi.remindComplete(adminToken, item.id)
            res.onSuccess {
                busyDeliveryId.value = null
                actionMessage.value = "Rappel envoyé au livreur (#${item.id})."
            }.onFailure {
                busyDeliveryId.value = null
                error.value = it.message
            }
        }
    }
}
