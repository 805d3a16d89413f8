/*
 * Forwards a picked map address and the restaurant's quote states to quoteFor, which stores the
 * address and fetches the delivery fee.
 */
package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState

import com.example.api.FoodOrdersApi
import com.example.api.FoodResto
import com.example.api.isOffline
import com.example.api.quote
import com.example.api.serverRefusal
import com.example.ui.util.RefusalTexts

import kotlin.Pair

/** Quote a picked address for the given restaurant. */
internal suspend fun quoteAddress(
    lat: Double, lng: Double, label: String,
    resto: FoodResto,
    addressLabel: MutableState<String>, coords: MutableState<Pair<Double, Double>?>,
    lang: String, quoteError: MutableState<String?>, farError: MutableState<Boolean>,
    fee: MutableState<Double?>, distanceKm: MutableState<Double?>
) {
    // The coordinates and label move from the front of the argument list to the end, matching
    // quoteFor's parameter order.
    quoteFor(resto, addressLabel, coords, lang, quoteError, farError, fee, distanceKm, lat, lng, label)
}

/**
 * Stores the picked address and its coordinates, then asks the server for the restaurant's
 * delivery fee to that point. A refusal for distance sets farError; any failure clears the fee and
 * sets quoteError to a localized message.
 */
internal suspend fun quoteFor(
    resto: FoodResto,
    addressLabel: MutableState<String>, coords: MutableState<Pair<Double, Double>?>,
    lang: String, quoteError: MutableState<String?>, farError: MutableState<Boolean>,
    fee: MutableState<Double?>, distanceKm: MutableState<Double?>,
    lat: Double, lng: Double, label: String
) {
    addressLabel.value = label
    coords.value = lat to lng
    quoteError.value = null
    farError.value = false
    fee.value = null
    distanceKm.value = null
    FoodOrdersApi.quote(resto.restoId, lat, lng)
        .onSuccess { fee.value = it.deliveryFee; distanceKm.value = it.distanceKm }
        .onFailure {
            val refusal = it.serverRefusal
            farError.value = refusal?.code == "RESTO_TOO_FAR"
            quoteError.value = when {
                it.isOffline() -> tr("x_offline", lang)
                refusal != null -> RefusalTexts.localized(refusal, lang)
                else -> it.message ?: tr("x_offline", lang)
            }
        }
}
