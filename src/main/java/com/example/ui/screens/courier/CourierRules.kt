/*
 * Rules of the courier workspace over the local delivery rows.
 */
package com.example.ui.screens.courier

import com.example.data.model.DeliveryRequest

object CourierRules {
    /** Statuses of a job that is still running for its courier. */
    private val ACTIVE = setOf("ASSIGNED", "IN_TRANSIT")

    /** This courier's jobs that are assigned or in transit, newest first. */
    fun activeJobs(requests: List<DeliveryRequest>, driverId: Long): List<DeliveryRequest> =
        requests.filter { it.driverId == driverId && it.status in ACTIVE }.sortedByDescending { it.timestamp }
}
