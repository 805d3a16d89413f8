/*
 * Forwards a picked map address and the restaurant's quote states to quoteFor.
 */
package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState

import com.example.api.FoodResto

import kotlin.Pair

/** Quote a picked address for the given restaurant. */
private suspend fun quoteAddress(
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
