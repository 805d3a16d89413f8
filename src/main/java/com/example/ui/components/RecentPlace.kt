/*
 * A labelled latitude and longitude pair, compared by value as a data class. recentPlaces lists
 * the pickup or drop-off places of past requests that carry a pin.
 */
package com.example.ui.components

import com.example.data.model.DeliveryRequest

data class RecentPlace(val label: String, val lat: Double, val lng: Double)

/** Pinned pickup (or drop-off) places of [requests], newest first, one per label, at most five. */
fun recentPlaces(requests: List<DeliveryRequest>, pickup: Boolean): List<RecentPlace> =
    requests.sortedByDescending { it.timestamp }.mapNotNull { r ->
        val lat = if (pickup) r.pickupLat else r.dropoffLat
        val lng = if (pickup) r.pickupLng else r.dropoffLng
        val label = if (pickup) r.pickupAddress else r.dropoffAddress
        if (lat == null || lng == null || label.isBlank()) null else RecentPlace(label, lat, lng)
    }.distinctBy { it.label }.take(5)
