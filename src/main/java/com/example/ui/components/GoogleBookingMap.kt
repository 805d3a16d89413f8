/*
 * Hosts a Google Map in Compose for choosing pickup and dropoff points. rememberRawGoogleMap keeps
 * one holder per composition and forwards the host's start, resume, pause and stop events to its
 * map view. GoogleBookingMap runs three effects keyed on the map instance: one-time setup of
 * settings and listeners, a full redraw of markers and route when the points change, and a camera
 * move to any focus point. Taps and marker drags report a coordinate label plus latitude and
 * longitude through the pickup or dropoff callback, and every effect returns early until the map
 * exists.
 */
package com.example.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import java.util.Locale

/** Route polyline colour (`0xFF6750A4` as signed ARGB int). */
private const val ROUTE_PURPLE = 0xFF6750A4.toInt()

/** Default camera centre (Kouba, Algeria). */
private val KOUBA_LATLNG = LatLng(36.7220, 3.0900)

@Composable
fun rememberRawGoogleMap(): RawGoogleMapHolder {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val holder = remember { RawGoogleMapHolder(context) }

    // Keyed on the lifecycle owner, so a new owner gets the observer moved to its lifecycle.
    // Removing it on dispose stops events reaching a map view that has left composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> holder.mapView.onStart()
                Lifecycle.Event.ON_RESUME -> holder.mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> holder.mapView.onPause()
                Lifecycle.Event.ON_STOP -> holder.mapView.onStop()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    return holder
}

@Composable
fun GoogleBookingMap(
    selectionMode: String, // "PICKUP" or "DROPOFF"
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    onPickupPicked: (address: String, lat: Double, lng: Double) -> Unit,
    onDropoffPicked: (address: String, lat: Double, lng: Double) -> Unit,
    modifier: Modifier = Modifier,
    focusPoint: Pair<Double, Double>? = null,
    routePoints: List<Pair<Double, Double>>? = null
) {
    val holder = rememberRawGoogleMap()
    val mapState = holder.map

    // Listeners are installed only when the map instance changes, so they read mode and callbacks
    // through these states to see the latest values without being reinstalled.
    val currentMode = rememberUpdatedState(selectionMode)
    val currentOnPickup = rememberUpdatedState(onPickupPicked)
    val currentOnDropoff = rememberUpdatedState(onDropoffPicked)

    val gmap = mapState.value

    LaunchedEffect(gmap) {
        val m = mapState.value ?: return@LaunchedEffect
        m.uiSettings.isZoomControlsEnabled = false
        m.uiSettings.isMapToolbarEnabled = false
        m.uiSettings.isMyLocationButtonEnabled = false
        // The flag lives on the remembered holder, so the default zoom-13 view is applied once,
        // and later runs for the same holder keep the user's current camera.
        if (!holder.initialCameraDone) {
            m.moveCamera(CameraUpdateFactory.newLatLngZoom(KOUBA_LATLNG, 13f))
            holder.initialCameraDone = true
        }
        m.setOnMapClickListener { latLng ->
            val label = coordLabel(latLng.latitude, latLng.longitude)
            // Any mode other than PICKUP sends the tap to the dropoff callback.
            when (currentMode.value) {
                "PICKUP" -> currentOnPickup.value(label, latLng.latitude, latLng.longitude)
                else -> currentOnDropoff.value(label, latLng.latitude, latLng.longitude)
            }
        }
        m.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {}
            override fun onMarkerDrag(marker: Marker) {}
            override fun onMarkerDragEnd(marker: Marker) {
                val pos = marker.position
                val label = coordLabel(pos.latitude, pos.longitude)
                // The tag set when the marker was drawn picks the callback. Any marker not tagged
                // PICKUP, including an untagged one, is reported as dropoff.
                when (marker.tag as? String) {
                    "PICKUP" -> currentOnPickup.value(label, pos.latitude, pos.longitude)
                    else -> currentOnDropoff.value(label, pos.latitude, pos.longitude)
                }
            }
        })
    }

    LaunchedEffect(gmap, pickupPoint, dropoffPoint, routePoints) {
        val m = mapState.value ?: return@LaunchedEffect
        // Clearing removes every marker and polyline first, so each redraw starts from scratch and
        // never stacks duplicates.
        m.clear()

        pickupPoint?.let { (lat, lng) ->
            m.addMarker(
                MarkerOptions()
                    .position(LatLng(lat, lng))
                    .title("Pickup")
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
            )?.tag = "PICKUP"
        }
        dropoffPoint?.let { (lat, lng) ->
            m.addMarker(
                MarkerOptions()
                    .position(LatLng(lat, lng))
                    .title("Dropoff")
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
            )?.tag = "DROPOFF"
        }

        // A supplied route is used only with at least two points. Otherwise a straight segment
        // joins pickup and dropoff when both exist, and with either one missing no line is drawn.
        // For example, a one-point route plus both endpoints draws the two-point straight line.
        val poly = routePoints?.takeIf { it.size >= 2 }
            ?: if (pickupPoint != null && dropoffPoint != null) {
                listOf(pickupPoint, dropoffPoint)
            } else null
        poly?.let { pts ->
            m.addPolyline(
                PolylineOptions()
                    .addAll(pts.map { (lat, lng) -> LatLng(lat, lng) })
                    .color(ROUTE_PURPLE)
                    .width(9f)
            )
        }
    }

    // The camera animates to zoom 15 only when the focus changes or a new map arrives. A null
    // focus leaves the camera where it is.
    LaunchedEffect(gmap, focusPoint) {
        val m = mapState.value ?: return@LaunchedEffect
        focusPoint?.let { (lat, lng) ->
            m.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
        }
    }

    AndroidView(
        factory = { holder.wrapper },
        modifier = modifier
    )
}

/**
 * Locale.US keeps the decimal point whatever the device locale, so 36.72204, 3.09 becomes "Pin
 * 36.7220, 3.0900".
 */
internal fun coordLabel(lat: Double, lng: Double): String =
    String.format(Locale.US, "Pin %.4f, %.4f", lat, lng)
