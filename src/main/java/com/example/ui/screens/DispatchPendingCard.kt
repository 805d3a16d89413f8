/*
 * Renders one pending dispatch as a card showing a summary line, the route, and either the nearest
 * suggested courier with an assign button or a no-courier notice. The assign button approves the
 * dispatch through AdminApi, then refreshes the dispatch queue into the shared live state. All
 * outcomes are reported through the onMessage and onError callbacks.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.api.AdminApi
import com.example.api.AdminDispatchLive
import com.example.api.AdminDispatchPending

import kotlinx.coroutines.launch

/**
 * The MutableState parameters belong to the caller and are shared across cards: busyDeliveryId
 * marks the delivery whose assignment is in flight, loading brackets the queue refresh, and live
 * receives the refreshed queue.
 */
@Composable
internal fun DispatchPendingCard(
    pending: AdminDispatchPending,
    scope: kotlinx.coroutines.CoroutineScope,
    token: String,
    onMessage: (String) -> Unit,
    onError: (String) -> Unit,
    busyDeliveryId: androidx.compose.runtime.MutableState<Long?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    live: androidx.compose.runtime.MutableState<AdminDispatchLive?>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Any other parcel type, including an unknown value, falls back to the box emoji.
        val emoji = if (pending.parcelType == "FOOD_BOX") "🍔" else "📦"
        // toInt truncates the price, so 349.9 is shown as 349 DA.
        Text(
            "$emoji #${pending.id} · ${pending.senderName} · ${pending.priceDa.toInt()} DA (${pending.waitMin} min)",
            fontSize = 13.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
        )
        Text(
            "${pending.pickupAddress} → ${pending.dropoffAddress}",
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Both the id and the name must be non-null; if either is missing, the fallback notice is
        // shown instead of the assign row.
        if (pending.suggestedCourierId != null && pending.suggestedCourierName != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The distance suffix is added only when suggestedKm is non-null, for example "
                // (2.5 km)"; otherwise only the name is shown.
                Text(
                    "Livreur proche : ${pending.suggestedCourierName}" + (pending.suggestedKm?.let { " (${it} km)" } ?: ""),
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f),
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                    color = Color(0xFF15803D),
                )
                // Setting busyDeliveryId before the launch disables the assign buttons at once, because
                // enabled asks that no delivery is busy, so a second approval cannot start while
                // the request runs.
                Button(
                    onClick = {
                        busyDeliveryId.value = pending.id
                        scope.launch {
                            AdminApi.approveDispatch(token = token, deliveryId = pending.id)
                                .onSuccess {
                                    onMessage("Livreur assigné ✓")
                                    loading.value = true
                                    // The queue is refetched only after a successful approval, so
                                    // the list shows the assignment; if the refresh fails, its
                                    // error is reported on its own and live keeps its old value.
                                    AdminApi.fetchDispatchQueue(token).onSuccess { v -> live.value = v }.onFailure { e -> onError(e.message ?: "Queue") }
                                    loading.value = false
                                }
                                .onFailure { e -> onError(e.message ?: "Assignation") }
                            // Runs after both the success and failure paths, which re-enables the
                            // button.
                            busyDeliveryId.value = null
                        }
                    },
                    enabled = busyDeliveryId.value == null,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF21005D)),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Text("Assigner", fontSize = 11.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                }
            }
        } else {
            Text(
                "Aucun livreur libre à proximité.",
                fontSize = 11.sp,
                color = Color(0xFFB45309),
            )
        }
    }
}
