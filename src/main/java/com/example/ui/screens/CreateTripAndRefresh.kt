/*
 * Builds a trip payload from the driver, vehicle and form values, posts it, and reports the
 * outcome through shared Compose state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.LdPayloads
import com.example.api.LongDistanceApi
import com.example.api.ldError
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType

suspend fun createTripAndRefresh(
                    driver: DriverProfile,
                    vehicle: VehicleType,
                    f: Int,
                    tt: Int,
                    departure: Long,
                    capacity: Int,
                    tripNote: String,
                    done: () -> Unit,
                    error: MutableState<LdError?>,
    refresh: MutableState<Int>,
    busy: MutableState<Boolean>
) {
    val payload = LdPayloads.trip(driver.phone, driver.name, vehicle.id, f, tt, departure, capacity, tripNote)
    LongDistanceApi.createTrip(payload).onSuccess {
        // On success the stale error is cleared and done() runs. Bumping the refresh counter (e.g.
        // 3 to 4) lets observers reload trips.
        error.value = null
        done()
        refresh.value = refresh.value + 1
    }.onFailure { e ->
        error.value = e.ldError
    }
    // Cleared after both success and failure so the form becomes usable again.
    busy.value = false
}
