/*
 * Builds RemoteTariffs from a remote tariff JSON object, and hands the same object to
 * parsePricingRules and parseConditions for their own fields. Every plain field falls back to a
 * fixed default when it is absent. cityMaxKm and longDistanceEnabled work differently and become
 * null when the key is missing or JSON null. cityMaxKm is also null when its value does not read
 * as a number, and longDistanceEnabled when its value is not a boolean.
 */
package com.example.api

import com.example.data.model.AppConditions
import com.example.data.model.PricingRules
import com.example.data.model.VehicleMultipliers
import org.json.JSONObject

/**
 * Lecture JSON des tarifs distants : prix de base, prix au km, rayon, multiplicateurs de poids,
 * multiplicateurs véhicule, PricingRules et conditions. Un champ absent retombe sur son défaut.
 */
internal fun parseTariffs(o: JSONObject): RemoteTariffs = RemoteTariffs(
    basePrice = o.optDouble("base_price", 150.0),
    pricePerKm = o.optDouble("price_per_km", 50.0),
    includedKm = o.optDouble("included_km", 0.0),
    multUnder1kg = o.optDouble("mult_under_1kg", 1.0),
    mult1to5kg = o.optDouble("mult_1_5kg", 1.2),
    mult5to10kg = o.optDouble("mult_5_10kg", 1.5),
    multOver10kg = o.optDouble("mult_over_10kg", 2.0),
    areaRadiusKm = o.optDouble("area_radius_km", 15.0),
    vehicleMultipliers = VehicleMultipliers(
        car = o.optDouble("mult_vehicle_car", 1.0),
        van = o.optDouble("mult_vehicle_van", 1.5),
        pickup = o.optDouble("mult_vehicle_pickup", 2.0),
    ),
    pricing = parsePricingRules(o),
    conditions = parseConditions(o),
    cityMaxKm = if (o.has("city_max_km") && !o.isNull("city_max_km"))
        o.optDouble("city_max_km").let { if (it.isNaN()) null else it } else null,
    longDistanceEnabled = if (o.has("long_distance_enabled") && !o.isNull("long_distance_enabled"))
        o.opt("long_distance_enabled").let { if (it is Boolean) it else null } else null,
)

/** Conditions configurables : un champ absent de la réponse retombe sur le défaut de
 *  [AppConditions]. */
internal fun parseConditions(o: JSONObject): AppConditions {
    // A default AppConditions supplies every fallback below, so absent keys keep the model's own
    // defaults.
    val d = AppConditions()
    // welcomeCredit is read from the key "welcome_credit_courier", not from a key matching its
    // name.
    return AppConditions(
        cancelFreeMin = o.optInt("cancel_free_min", d.cancelFreeMin),
        cancelLateFee = o.optDouble("cancel_late_fee", d.cancelLateFee),
        welcomeCredit = o.optDouble("welcome_credit_courier", d.welcomeCredit),
        referralCredit = o.optDouble("referral_credit", d.referralCredit),
        termsVersion = o.optInt("terms_version", d.termsVersion),
        cancelLimit = o.optInt("cancel_limit", d.cancelLimit),
        cancelPeriodDays = o.optInt("cancel_period_days", d.cancelPeriodDays),
        blockHours = o.optInt("block_hours", d.blockHours),
    )
}

/** PricingRules lues depuis la réponse (défauts identiques à `PricingRules()` pour les champs
 *  absents). Seuls les paliers `> 0` sont gardés. */
internal fun parsePricingRules(o: JSONObject): PricingRules {
    // The fallbacks come from a default PricingRules, as in parseConditions.
    val d = PricingRules()
    // optInt gives 0 for entries that are not numbers, so the filter drops them along with
    // negative values, e.g. [0, 100, -5, 200] becomes [100, 200]. A missing array, or one with
    // nothing left after filtering, falls back to the default steps.
    val real = o.optJSONArray("offer_steps")
        ?.let { a -> (0 until a.length()).map(a::optInt).filter { it > 0 } }.orEmpty()
    // The mode comparison is case-sensitive, so "offers" or a missing key (where optString returns
    // "") yields FIXED.
    return PricingRules(
        // Tout mode autre qu'OFFERS retombe sur FIXED.
        mode = if (o.optString("pricing_mode") == "OFFERS") "OFFERS" else "FIXED",
        minPct = o.optDouble("offer_min_pct", d.minPct),
        maxPct = o.optDouble("offer_max_pct", d.maxPct),
        steps = real.ifEmpty { d.steps },
        offerTtlS = o.optInt("offer_ttl_s", d.offerTtlS),
        raiseAfterMin = o.optInt("offer_raise_after_min", d.raiseAfterMin),
        offersForMeals = o.optBoolean("offers_for_meals", d.offersForMeals),
    )
}
