/*
 * Cancels a trip under the driver's phone and mirrors the result into shared state. Success clears
 * the error and increments refresh, and failure stores the mapped LdError.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.LdTrip
import com.example.api.LongDistanceApi
import com.example.api.ldError
import com.example.data.model.DriverProfile

suspend fun cancelTripAndRefresh(
                    trip: LdTrip,
                    driver: DriverProfile,
                    error: MutableState<LdError?>,
    refresh: MutableState<Int>,
    busy: MutableState<Boolean>
) {
    LongDistanceApi.cancelTrip(trip.id, driver.phone).onSuccess {
        error.value = null
        refresh.value = refresh.value + 1
    }.onFailure { e ->
        error.value = e.ldError
    }
    // Reset after either outcome.
    busy.value = false
}
