/*
 * Pulls one status snapshot from DeliveryReportApi for a backend id and passes it to keepTiming
 * under the request id.
 */
package com.example.ui.viewmodel

import com.example.api.DeliveryReportApi

/**
 * Fetches the backend status for [backendId] and keeps its timing for
 * [requestId]; nothing happens when no status comes back.
 */
internal suspend fun DeliveryViewModel.ldStartTransitStatusUpdate(backendId: Long, requestId: Long) {
        val snap = DeliveryReportApi.status(backendId) ?: return
        keepTiming(requestId, snap)
    }
