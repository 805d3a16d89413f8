/*
 * Commissions the backend reported with a delivery step, held until the view model takes them.
 */
package com.example.api

import java.util.concurrent.ConcurrentHashMap

object StepCommissions {
    private val byDelivery = ConcurrentHashMap<Long, CourierCommission>()

    internal fun put(id: Long, commission: CourierCommission) {
        byDelivery[id] = commission
    }

    /** The commission kept for this delivery, removed as it is returned; null when none. */
    fun take(id: Long): CourierCommission? = byDelivery.remove(id)
}
