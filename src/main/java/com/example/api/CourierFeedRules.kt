/*
 * Narrows the delivery feed: visible keeps jobs that pass canBeCarriedBy for the vehicle and
 * inZone for the point and radius, then sorts by createdAtMs, treating zero or negative timestamps
 * as Long.MAX_VALUE so they sort last.
 */
package com.example.api

import com.example.data.model.VehicleType
import com.example.ui.util.haversineKm

/**
 * Règles de filtrage du mur de livraisons : véhicule et zone autour d'un point.
 */
object CourierFeedRules {

    /** Sans point ou sans coordonnées de départ, on n'exclut rien. */
    fun inZone(job: NetworkJob, point: Pair<Double, Double>?, radiusKm: Double): Boolean {
        val lat = job.pickupLat
        val lng = job.pickupLng
        if (point == null || lat == null || lng == null) return true
        // The bound is inclusive: with radiusKm 5.0, a pickup exactly 5.0 km away stays visible.
        return haversineKm(point.first, point.second, lat, lng) <= radiusKm
    }

    /**
     * Offres transportables par le véhicule et situées dans la zone, triées de
     * la plus ancienne à la plus récente ; celles sans date passent en dernier.
     */
    fun visible(
        jobs: List<NetworkJob>,
        vehicle: VehicleType,
        point: Pair<Double, Double>?,
        radiusKm: Double
    ): List<NetworkJob> = jobs
        .filter { canBeCarriedBy(it, vehicle) }
        .filter { inZone(it, point, radiusKm) }
        .sortedBy { if (it.createdAtMs > 0) it.createdAtMs else Long.MAX_VALUE }
}
