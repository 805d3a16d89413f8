/*
 * Whether a sender's route is a city delivery: Ok, a drop-off in another wilaya (a long-distance
 * delivery, when that service is open) or a route longer than the city limit. Only Ok lets the
 * city form go on.
 */
package com.example.data.model

sealed class ReachState {
    open val blocksCityForm: Boolean get() = true

    data object Ok : ReachState() {
        override val blocksCityForm: Boolean get() = false
    }

    data class OtherWilaya(val fromWilaya: Int?, val toWilaya: Int?, val ldOpen: Boolean) : ReachState()

    data class TooFar(val distanceKm: Double, val maxKm: Double) : ReachState()
}
