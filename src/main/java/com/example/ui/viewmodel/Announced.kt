/*
 * Quick picks of the second "where" design: the sender's recent places, with those in a wilaya
 * where couriers announced a long trip (from it for a pickup, to it for a drop-off) first, or
 * ranked by distance around a point.
 */
package com.example.ui.viewmodel

import com.example.api.PublicAnnouncedTrip
import com.example.ui.components.RecentPlace
import com.example.ui.util.haversineKm

private fun List<RecentPlace>.namingFirst(names: List<String>): List<RecentPlace> =
    sortedByDescending { p -> names.any { it.isNotBlank() && p.label.contains(it, ignoreCase = true) } }

fun DeliveryViewModel.Companion.announcedPickups(trips: List<PublicAnnouncedTrip>, recent: List<RecentPlace>): List<RecentPlace> =
    recent.namingFirst(trips.map { it.fromName })

fun DeliveryViewModel.Companion.announcedRecent(trips: List<PublicAnnouncedTrip>, recent: List<RecentPlace>): List<RecentPlace> =
    recent.namingFirst(trips.map { it.toName })

fun DeliveryViewModel.Companion.announcedAround(
    trips: List<PublicAnnouncedTrip>,
    center: Pair<Double, Double>?,
    recent: List<RecentPlace>,
): List<RecentPlace> =
    if (center == null) announcedRecent(trips, recent)
    else recent.sortedBy { haversineKm(center.first, center.second, it.lat, it.lng) }
