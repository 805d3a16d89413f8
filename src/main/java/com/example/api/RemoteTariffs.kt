/*
 * Groups a tariff's price inputs into one immutable value: a base price, a per-kilometre rate with
 * included kilometres, four weight-band multipliers, and nested vehicle, pricing and condition
 * rules.
 */
package com.example.api

import com.example.data.model.AppConditions
import com.example.data.model.PricingRules
import com.example.data.model.VehicleMultipliers

/**
 * Only the first seven values must be given. The radius defaults to 15 km, and the nested rule
 * objects default to their no-argument instances.
 */
data class RemoteTariffs(
    val basePrice: Double,
    val pricePerKm: Double,
    val includedKm: Double,
    val multUnder1kg: Double,
    val mult1to5kg: Double,
    val mult5to10kg: Double,
    val multOver10kg: Double,
    val areaRadiusKm: Double = 15.0,
    val vehicleMultipliers: VehicleMultipliers = VehicleMultipliers(),
    val pricing: PricingRules = PricingRules(),
    val conditions: AppConditions = AppConditions(),
    // Limite de zone en ville (km). Null si absente.
    val cityMaxKm: Double? = null,
    // Réglage « Course longue distance ». Null si absent.
    val longDistanceEnabled: Boolean? = null
)
