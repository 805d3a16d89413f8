/*
 * Builds a MapView inside a MapTouchWrapper when constructed. The GoogleMap arrives later through
 * Compose state, so map stays null until the async callback runs and readers must handle null.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

/**
 * Carte Google Maps gérée directement via une MapView, placée dans un [MapTouchWrapper]
 * qui empêche les parents d'intercepter les gestes sur la carte.
 */
class RawGoogleMapHolder(context: Context) {
    // L'enveloppe qui empêche les parents d'intercepter les glissements
    val wrapper = MapTouchWrapper(context)
    val mapView = MapView(context)
    val map = mutableStateOf<GoogleMap?>(null)
    // Vrai une fois la caméra initiale appliquée (pour ne le faire qu'une fois)
    var initialCameraDone = false

    init {
        wrapper.addView(mapView)
        // Starts the MapView lifecycle with no saved state before the map is requested.
        mapView.onCreate(null)
        // Reception asynchrone de GoogleMap : remplit la valeur observable
        mapView.getMapAsync { gm -> map.value = gm }
    }
}
