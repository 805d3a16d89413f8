/*
 * Checks the settings for a registeredCourierId. If none is set, the result is false without
 * scanning the list, and an empty list also gives false.
 */
package com.example.ui.viewmodel

import com.example.data.model.DeliveryRequest
import com.example.data.model.UserPrivacySettings

// Vrai si le coursier enregistré a une course assignée ou en transit.
internal class BusyKeeperPredicate : suspend (List<DeliveryRequest>, UserPrivacySettings) -> Boolean {
    override suspend operator fun invoke(reqs: List<DeliveryRequest>, ps: UserPrivacySettings): Boolean {
        val courierId = ps.registeredCourierId ?: return false
        return reqs.any {
            ((it.driverId == courierId)
                && (it.status == "ASSIGNED" || it.status == "IN_TRANSIT"))
        }
    }
}
