/*
 * Performs the same lookup as describePickedPosition: the Application and the coordinates go to
 * describePosition, and its nullable address is returned as is.
 */
package com.example.ui.viewmodel

import android.app.Application
import com.example.ui.util.describePosition

/** Fetches an address reading for [lat]/[lng]. */
internal suspend fun DeliveryViewModel.resolvePickupAddress(lat: Double, lng: Double): String? {
        val ctx = getApplication<Application>()
        return describePosition(ctx, lat, lng)
    }
