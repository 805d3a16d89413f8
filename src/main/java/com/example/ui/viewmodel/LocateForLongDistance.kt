/*
 * Reverse-geocodes a coordinate through LongDistanceApi and writes the wilaya code and commune
 * into ldForm on the pickup or dropoff side, dropping results that arrive stale.
 */
package com.example.ui.viewmodel

import com.example.api.LongDistanceApi
import kotlinx.coroutines.flow.update

/**
 * Resolves the wilaya and commune for a location, then fills the form's
 * pickup or dropoff fields with them.
 */
internal suspend fun DeliveryViewModel.locateForLongDistance(lat: Double, lng: Double, pickup: Boolean) {
        val r = LongDistanceApi.locate(lat, lng)
        if (r.isFailure) return              // a failed lookup leaves the form as it is
        // getOrThrow cannot throw here, because a failed result already returned.
        val res = r.getOrThrow()
        // Only apply the result if the point has not changed in the meantime.
        val current = if (pickup) senderPickupLatLng.value else senderDropoffLatLng.value
        // For example, if the pickup pin moved from (36.7, 3.0) to (35.6, -0.6) during the lookup,
        // the pairs differ and the old result is discarded.
        if (current != (lat to lng)) return
        // The wilaya code fills both the wilaya field and the wilaya code field.
        ldForm.update { f ->
            if (pickup) f.copy(
                pickupWilaya = res.wilaya.code,
                pickupCommune = res.commune,
                pickupWilayaCode = res.wilaya.code,
            ) else f.copy(
                dropoffWilaya = res.wilaya.code,
                dropoffCommune = res.commune,
                dropoffWilayaCode = res.wilaya.code,
            )
        }
    }
