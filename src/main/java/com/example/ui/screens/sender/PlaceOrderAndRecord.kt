/*
 * Sends the cart to the order service, and on success saves a summary in the local order history
 * before calling onOrdered with the new id and the trimmed name and phone. Both outcomes clear the
 * placing flag, and a failure sets placeError to a localized message.
 */
package com.example.ui.screens.sender

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.api.FoodCartLine
import com.example.api.FoodHistory
import com.example.api.FoodOrdersApi
import com.example.api.FoodResto
import com.example.api.SavedOrder
import com.example.api.isOffline
import com.example.api.placeOrder
import com.example.api.serverRefusal
import com.example.ui.util.RefusalTexts

import kotlin.Pair

/** Place the order, record it in the local history, then hand off via onOrdered. */
internal suspend fun placeOrderAndRecord(
    resto: FoodResto, name: String, phone: String,
    c: Pair<Double, Double>, cart: List<FoodCartLine>,
    orderRef: String, addressLabel: MutableState<String>, details: MutableState<String>,
    appliedCoupon: MutableState<String?>, tipDa: MutableState<Double>,
    onOrdered: (Long, String, String) -> Unit,
    placing: MutableState<Boolean>, ctx: Context, subtotal: Double, total: Double,
    lang: String, placeError: MutableState<String?>
) {
    // The address sent is the label plus " — details" when the trimmed details are non-empty, so
    // "Rue A" with " porte 3 " gives "Rue A — porte 3".
    FoodOrdersApi.placeOrder(
        resto.restoId, name.trim(), phone.trim(),
        "${addressLabel.value}${details.value.trim().ifEmpty { null }?.let { " — $it" } ?: ""}".trim(),
        c.first, c.second, orderRef, appliedCoupon.value, tipDa.value, cart.toList()
    )
        .onSuccess {
            placing.value = false
            // A failure to record history is swallowed, so onOrdered still runs.
            runCatching {
                // Server amounts win when positive, so a server total of 0 falls back to the
                // locally computed total.
                val sub = it.subtotal.takeIf { s -> s > 0 } ?: subtotal
                val tot = it.total.takeIf { t -> t > 0 } ?: total
                FoodHistory.record(
                    ctx, phone.trim(),
                    SavedOrder(
                        orderId = it.id, restoId = resto.restoId, restoName = resto.name,
                        createdAt = System.currentTimeMillis(), subtotal = sub, total = tot,
                        items = cart.map { FoodHistory.lineOf(it) }
                    )
                )
            }
            onOrdered(it.id, name.trim(), phone.trim())
        }
        .onFailure {
            placing.value = false
            // Offline errors and errors without a message both show the x_offline text, while
            // server refusals get their own localized wording.
            placeError.value = when {
                it.isOffline() -> tr("x_offline", lang)
                it.serverRefusal != null -> RefusalTexts.localized(it.serverRefusal!!, lang)
                else -> it.message ?: tr("x_offline", lang)
            }
        }
}
