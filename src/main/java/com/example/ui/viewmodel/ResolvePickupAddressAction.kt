/*
 * Turns lat/lng into a place name through lookup and passes it to the view model's
 * setPickupLocation along with the same coordinates.
 */
package com.example.ui.viewmodel

// On remplace le nom réseau seulement si personne n'a saisi l'adresse
// pendant le géocodage — on compare l'adresse ET les coordonnées encore
// présentes au retour du réseau.
private class ResolvePickupAddressAction(
    private val lookup: suspend (Double, Double) -> String?,
    private val lat: Double,
    private val lng: Double,
    private val viewModel: DeliveryViewModel,
    private val gps: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // A null from lookup ends the action and leaves the pickup unchanged.
        val name = lookup(lat, lng) ?: return
        // Pair equality compares both doubles exactly, so any later change to either coordinate
        // drops the name.
        if (viewModel.senderPickup.value != gps
            || viewModel.senderPickupLatLng.value != (lat to lng)) return
        viewModel.setPickupLocation(name, lat, lng)
    }
}
