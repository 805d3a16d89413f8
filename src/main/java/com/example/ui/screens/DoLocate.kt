/*
 * Gets the device position. It either stores the position or shows a localized GPS error and turns
 * near-me off.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.ui.util.currentLatLng

internal suspend fun doLocate(
    ctx: Context, locating: MutableState<Boolean>,
    lang: String, locError: MutableState<String>,
    nearMe: MutableState<Boolean>, myLoc: MutableState<Pair<Double,Double>?>
) {
    val loc = currentLatLng(ctx)
    // Both branches clear locating, so the spinner stops whether or not a fix was found.
    if (loc == null) {
        locating.value = false
        locError.value = restoText(lang, "restos_gps_fail")
        nearMe.value = false
    } else {
        myLoc.value = loc
        locating.value = false
    }
}
