/*
 * Follows the courier's running jobs across updates of the delivery rows: observe keeps this
 * courier's assigned or in-transit jobs, minus those support deleted (by backend id).
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.data.model.DeliveryRequest

class ActiveJobsTracker {
    var jobs by mutableStateOf<List<DeliveryRequest>>(emptyList())
        private set

    fun observe(requests: List<DeliveryRequest>, driverId: Long, deletedBySupport: Set<Long>) {
        jobs = CourierRules.activeJobs(requests, driverId).filter { it.backendId !in deletedBySupport }
    }
}
