/*
 * Guards a map-pick address lookup against races: the supplied lookup runs first, and the result
 * reaches setPickupLocation or setDropoffLocation only if nothing moved.
 */
package com.example.ui.viewmodel

/**
 * Looks up the address for the picked point and applies it, but only if
 * the shown address and the coordinates still match what they were when
 * the lookup started; otherwise the reading is dropped.
 */
internal suspend fun DeliveryViewModel.applyPickOnMap(
        lookup: suspend (Double, Double) -> String?,
        shownLat: Double, shownLng: Double,
        isPickup: Boolean,
        shown: String,
    ) {
        // A null reading returns early and leaves the location untouched.
        val name = lookup(shownLat, shownLng) ?: return
        val (current, currentLatLng) = if (isPickup)
            senderPickup.value to senderPickupLatLng.value
        else
            senderDropoff.value to senderDropoffLatLng.value
        // Both the shown text and the exact coordinate pair must still match, so a change to
        // either one drops the reading.
        if (current == shown && currentLatLng == shownLat to shownLng) {
            if (isPickup) setPickupLocation(name, shownLat, shownLng)
            else setDropoffLocation(name, shownLat, shownLng)
        }
    }
