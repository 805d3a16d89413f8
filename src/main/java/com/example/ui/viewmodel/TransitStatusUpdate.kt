/*
 * Fetches a delivery's status and hands it to keepTiming only when the API returns non-null.
 */
package com.example.ui.viewmodel

import com.example.api.DeliveryReportApi

/** Fetches the backend delivery status and, when present, keeps timing for the request. */
suspend fun DeliveryViewModel.transitStatusUpdate(bId: Long, requestId: Long) {
    DeliveryReportApi.status(bId)?.let { keepTiming(requestId, it) }
}
