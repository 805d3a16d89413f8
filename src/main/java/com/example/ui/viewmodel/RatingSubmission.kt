/*
 * Forwards the rating unchanged to the courier jobs API and discards whatever it returns.
 */
package com.example.ui.viewmodel

import com.example.api.CourierJobsApi

/** Sends the courier rating for a delivery. */
suspend fun DeliveryViewModel.submitCourierRating(bId: Long, rating: Int) {
    CourierJobsApi.rateCourier(bId, rating)
}
