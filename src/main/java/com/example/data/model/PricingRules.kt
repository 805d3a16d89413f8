/*
 * The pricing part of the published tariffs. PricingRules says whether a city delivery has a fixed
 * price or takes couriers' offers (within minPct..maxPct of the reference price, raised in steps),
 * and VehicleMultipliers scales the price by the vehicle a parcel needs (a scooter counts 1).
 */
package com.example.data.model

data class PricingRules(
    val mode: String = "FIXED",
    val minPct: Double = 80.0,
    val maxPct: Double = 150.0,
    val steps: List<Int> = listOf(50, 100, 200),
    val offerTtlS: Int = 120,
    val raiseAfterMin: Int = 5,
    val offersForMeals: Boolean = false,
)

data class VehicleMultipliers(
    val car: Double = 1.0,
    val van: Double = 1.5,
    val pickup: Double = 2.0,
) {
    /** The multiplier of [v]; a scooter has none. */
    fun of(v: VehicleType): Double = when (v) {
        VehicleType.SCOOTER -> 1.0
        VehicleType.CAR -> car
        VehicleType.VAN -> van
        VehicleType.PICKUP -> pickup
    }
}
