/*
 * Clears and sets a pickup or drop-off spot on the delivery view model, then lets a caller briefly
 * wait for long-distance reach to appear. chooseSpot clears the old reach fields before storing
 * the spot and starting the lookup.
 */
package com.example.ui.screens.sender

import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

fun forgetLocated(vm: DeliveryViewModel, pickup: Boolean) {
    vm.ldForm.value = if (pickup) {
        vm.ldForm.value.copy(
            pickupReach = null,
            pickupTransitMinutes = null,
            pickupEnteredMinutes = null,
        )
    } else {
        vm.ldForm.value.copy(
            deliveryReach = null,
            deliveryTransitMinutes = null,
            deliveryEnteredMinutes = null,
        )
    }
}

fun chooseSpot(
    vm: DeliveryViewModel,
    pickup: Boolean,
    label: String,
    lat: Double,
    lng: Double,
) {
    // Clearing first means reach left from the previous spot is not shown while the new lookup
    // runs.
    forgetLocated(vm, pickup)
    if (pickup) vm.setPickupLocation(label, lat, lng)
    else vm.setDropoffLocation(label, lat, lng)
    vm.locateForLongDistance(pickup, lat, lng)
}

/** Wait (briefly) for a freshly located spot to show its reach. */
suspend fun awaitReach(vm: DeliveryViewModel) {
    // Returns at once when the rules are null or disabled.
    if (vm.ldRules.value?.enabled != true) return
    // Gives up after 2500 ms. The null result of a timeout is ignored.
    withTimeoutOrNull(2500) {
        vm.ldForm.first {
            // Either side's reach ends the wait, so a reach already set on the other side returns
            // at once.
            it.pickupReach != null || it.deliveryReach != null
        }
    }
}
