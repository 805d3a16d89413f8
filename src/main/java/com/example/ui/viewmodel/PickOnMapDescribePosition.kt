/*
 * Delegates the reverse lookup to describePosition with the Application as context and returns its
 * nullable address unchanged.
 */
package com.example.ui.viewmodel

import android.app.Application
import com.example.ui.util.describePosition

/** Fetches an address reading for [lat]/[lng]. */
internal suspend fun DeliveryViewModel.describePickedPosition(lat: Double, lng: Double): String? {
        val ctx = getApplication<Application>()
        return describePosition(ctx, lat, lng)
    }
