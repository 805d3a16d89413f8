/*
 * Draws a courier job map, using one of three renderers. CourierJobMap checks once whether the
 * Google Maps SDK can be used and then picks a full Google map, a static lite Google map or an
 * osmdroid tile map. Every renderer takes the same nullable pickup, dropoff and courier coordinate
 * pairs. Each draws a coloured pin for every point given, plus a line along the route or straight
 * from pickup to dropoff. resolveJobPoint turns job labels into those pairs beforehand. The full
 * Google map places its camera only once per holder, while the OSM map refits its camera on every
 * update.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.ui.util.haversineKm
import com.example.ui.util.hasLocationPermission
import com.example.ui.viewmodel.DeliveryViewModel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/** ARGB Android-colour tints for plain Drawables (used on the OSM tile map). */
private const val PIN_GREEN = 0xFF2E7D32.toInt()
private const val PIN_RED = 0xFFD32F2F.toInt()
private const val PIN_BLUE = 0xFF1976D2.toInt()

/** Matches an inline `lat,lng` pair inside a job label. */
private val PIN_LABEL_COORDS = Regex("""(-?\d+\.\d+)\s*,\s*(-?\d+\.\d+)""")

/**
 * True only when the Google Maps SDK can actually render (key present + Play
 * Services OK).
 */
fun isGoogleMapsAvailable(context: Context): Boolean {
    // The key is a literal here. When it is blank or equals the string compared next, the function
    // returns false before asking Play Services anything.
    val key = "YOUR_GOOGLE_MAPS_API_KEY"
    if (key.isBlank() || key == "YOUR_GOOGLE_MAPS_API_KEY") return false
    val playStatus = GoogleApiAvailability.getInstance()
        .isGooglePlayServicesAvailable(context)
    // Any status other than SUCCESS sends CourierJobMap to the OSM renderer.
    return playStatus == ConnectionResult.SUCCESS
}

/** Resolves a job label to usable coordinates: inline `lat,lng` first, then the landmarks list by name. */
fun resolveJobPoint(
    label: String?,
    landmarks: List<DeliveryViewModel.Landmark>,
): Pair<Double, Double>? {
    if (label.isNullOrBlank()) return null
    // The regex needs a decimal point in both numbers, and the first match in the label wins. For
    // example, "Gate (36.75, 3.05)" yields (36.75, 3.05), while "36,3" does not match and falls
    // through to the landmark lookup.
    PIN_LABEL_COORDS.find(label)?.let { m ->
        val (lat, lng) = m.destructured
        return lat.toDouble() to lng.toDouble()
    }
    // The name match is exact and case-sensitive. A landmark at exactly (0.0, 0.0) counts as
    // having no coordinates and is skipped. When names repeat, the first qualifying entry wins,
    // and if none qualifies the result is null.
    val landmark = landmarks.firstOrNull { it.name == label && (it.lat != 0.0 || it.lng != 0.0) }
    return landmark?.let { it.lat to it.lng }
}

/**
 * Courier job map. Renders with the Google Maps SDK when this build carries a
 * key (and Play Services is up); otherwise renders free OSM tiles over osmdroid.
 * Either way: pickup/dropoff/courier pins, a pickup->dropoff line and a camera
 * fitted to the pins.
 *
 * `lite = true` swaps the Google map for the static lite-mode [GoogleJobMapLite];
 * on OSM it only blocks touch input.
 */
@Composable
fun CourierJobMap(
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    modifier: Modifier = Modifier,
    courierPoint: Pair<Double, Double>? = null,
    lite: Boolean = false,
    /**
     * Optional route polyline. When it has at least 2 points it is drawn
     * instead of the straight pickup->dropoff line. The Google lite map
     * ignores it and always draws the straight line.
     */
    routePoints: List<Pair<Double, Double>>? = null,
) {
    val context = LocalContext.current
    // remember keeps this result for as long as the composable stays composed. A later change in
    // Play Services status does not switch renderers until the map leaves and re-enters
    // composition.
    val useGoogle = remember { isGoogleMapsAvailable(context) }
    if (useGoogle && lite) {
        GoogleJobMapLite(pickupPoint, dropoffPoint, courierPoint, modifier)
    } else if (useGoogle) {
        GoogleJobMapFull(pickupPoint, dropoffPoint, courierPoint, routePoints, modifier)
    } else {
        OsmJobMap(pickupPoint, dropoffPoint, courierPoint, lite, routePoints, modifier)
    }
}

/**
 * Camera target for both Google renderers when no pin is given.
 */
private val KOUBA_FALLBACK = LatLng(36.7220, 3.0900)
/**
 * Compose colour for the lite map's line; it has the same ARGB value as the integer colours used
 * by the full Google and OSM polylines.
 */
private val ROUTE_LINE_PURPLE = Color(0xFF6750A4)

/**
 * Interactive Google map drawn into a view from rememberRawGoogleMap. The holder exposes the map
 * as state that is null until ready, a wrapper view for AndroidView, and an initialCameraDone flag
 * that survives recomposition.
 */
@Composable
private fun GoogleJobMapFull(
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    courierPoint: Pair<Double, Double>?,
    routePoints: List<Pair<Double, Double>>?,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val holder = rememberRawGoogleMap()
    val map by holder.map

    // The effect is keyed on the map and every input. It runs once the map arrives and again
    // whenever a point or the route changes, and each run rebuilds all overlays from scratch.
    LaunchedEffect(map, pickupPoint, dropoffPoint, courierPoint, routePoints) {
        // While the holder has no map the effect does nothing; it restarts when map becomes
        // non-null.
        val m = map ?: return@LaunchedEffect
        m.uiSettings.isZoomControlsEnabled = false
        m.uiSettings.isMapToolbarEnabled = false
        m.uiSettings.isMyLocationButtonEnabled = false
        try {
            // The location dot is turned on only with permission. The catch covers a permission
            // lost between the check and the call.
            if (hasLocationPermission(context)) m.isMyLocationEnabled = true
        } catch (_: SecurityException) {
        }
        // Removes every marker and polyline from the previous run, so pins and lines do not pile
        // up across reruns.
        m.clear()

        fun googlePin(point: Pair<Double, Double>?, hue: Float, title: String) {
            if (point == null) return
            m.addMarker(
                MarkerOptions()
                    .position(LatLng(point.first, point.second))
                    .title(title)
                    .icon(BitmapDescriptorFactory.defaultMarker(hue)),
            )
        }
        googlePin(pickupPoint, BitmapDescriptorFactory.HUE_GREEN, "Pickup")
        googlePin(dropoffPoint, BitmapDescriptorFactory.HUE_RED, "Dropoff")
        googlePin(courierPoint, BitmapDescriptorFactory.HUE_AZURE, "Courier")

        // A route with fewer than 2 points falls back to the straight pickup-to-dropoff line.
        // Without both endpoints no line is drawn.
        val line = when {
            routePoints != null && routePoints.size >= 2 -> routePoints
            pickupPoint != null && dropoffPoint != null -> listOf(pickupPoint, dropoffPoint)
            else -> null
        }
        if (line != null) {
            m.addPolyline(
                PolylineOptions()
                    .addAll(line.map { LatLng(it.first, it.second) })
                    .color(0xFF6750A4.toInt())
                    .width(9f),
            )
        }

        // Only the pins count for the camera; route points do not.
        val points = listOfNotNull(pickupPoint, dropoffPoint, courierPoint)
        // Only position the camera once, so later updates keep the user's pan/zoom.
        if (!holder.initialCameraDone) {
            if (points.size >= 2) {
                // Bounds fitting waits for the map to load because a bounds update needs the map's
                // size. The padding of 90 is in pixels.
                m.setOnMapLoadedCallback {
                    try {
                        m.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsOf(points), 90))
                    } catch (_: Exception) {
                        // The map may not be laid out yet; keep the current camera.
                    }
                }
            } else if (points.size == 1) {
                m.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(points[0].first, points[0].second), 14f))
            } else {
                m.moveCamera(CameraUpdateFactory.newLatLngZoom(KOUBA_FALLBACK, 13f))
            }
            // The flag is set before the load callback fires, so a rerun in between does not
            // register another fit.
            holder.initialCameraDone = true
        }
    }

    // The factory hands back the holder's existing wrapper, so the same map view survives
    // recomposition.
    AndroidView(factory = { holder.wrapper }, modifier = modifier)
}

/**
 * Builds the smallest bounds that covers every point. LatLngBounds.Builder.build throws when
 * nothing was included, and both callers pass at least two points.
 */
private fun boundsOf(points: List<Pair<Double, Double>>): LatLngBounds {
    val b = LatLngBounds.builder()
    for ((lat, lng) in points) {
        b.include(LatLng(lat, lng))
    }
    return b.build()
}

/**
 * Zoom steps down as the span grows. For example, 5 km is under 9.0 and gives 12.0f, 0.8 km gives
 * 14.0f, and 100 km gives 8.0f.
 */
private fun zoomForSpanKm(km: Double): Float = when {
    km < 1.5 -> 14.0f
    km < 4.0 -> 13.0f
    km < 9.0 -> 12.0f
    km < 20.0 -> 11.0f
    km < 60.0 -> 9.5f
    else -> 8.0f
}

/**
 * Cheap path for small fixed-height surfaces: a lite-mode (static bitmap)
 * Google map with gestures and map controls turned off. The camera is
 * centred on the pins' centroid with a zoom picked from their largest
 * pairwise distance, or on the single pin / fallback point.
 */
@Composable
private fun GoogleJobMapLite(
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    courierPoint: Pair<Double, Double>?,
    modifier: Modifier,
) {
    val points = listOfNotNull(pickupPoint, dropoffPoint, courierPoint)
    val initialCenter = points.firstOrNull()?.let { LatLng(it.first, it.second) } ?: KOUBA_FALLBACK
    // Every pin is compared with every pin, itself included, so the maximum is the largest
    // pairwise distance. Pickup and dropoff 5 km apart with the courier between them gives 5 km,
    // and so zoom 12.
    val maxSpanKm = if (points.size >= 2) {
        points.flatMap { a -> points.map { b -> haversineKm(a.first, a.second, b.first, b.second) } }.max()
    } else {
        0.0
    }
    // Plain average of latitudes and of longitudes. For example, (36.70, 3.00) and (36.80, 3.20)
    // give (36.75, 3.10).
    val centroid = points.takeIf { it.isNotEmpty() }?.let {
        LatLng(it.sumOf { p -> p.first } / it.size, it.sumOf { p -> p.second } / it.size)
    } ?: KOUBA_FALLBACK
    // The initializer runs only when the state is first created, so later changes to the pins do
    // not move this map's camera.
    val cameraState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(
            if (points.size >= 2) centroid else initialCenter,
            if (points.size >= 2) zoomForSpanKm(maxSpanKm) else 14f,
        )
    }

    GoogleMap(
        modifier = modifier,
        cameraPositionState = cameraState,
        // Lite mode is only reachable through the map options factory.
        googleMapOptionsFactory = { GoogleMapOptions().liteMode(true) },
        uiSettings = MapUiSettings(
            mapToolbarEnabled = false,
            myLocationButtonEnabled = false,
            scrollGesturesEnabled = false,
            zoomControlsEnabled = false,
            zoomGesturesEnabled = false,
        ),
    ) {
        // Markers here are composables; a pin that turns null leaves composition and disappears
        // from the map.
        if (pickupPoint != null) {
            com.google.maps.android.compose.Marker(
                state = MarkerState(LatLng(pickupPoint.first, pickupPoint.second)),
                title = "Pickup",
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN),
            )
        }
        if (dropoffPoint != null) {
            com.google.maps.android.compose.Marker(
                state = MarkerState(LatLng(dropoffPoint.first, dropoffPoint.second)),
                title = "Dropoff",
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED),
            )
        }
        if (courierPoint != null) {
            com.google.maps.android.compose.Marker(
                state = MarkerState(LatLng(courierPoint.first, courierPoint.second)),
                title = "Courier",
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE),
            )
        }
        // The lite map draws only this straight segment, even when a route is passed to
        // CourierJobMap.
        if (pickupPoint != null && dropoffPoint != null) {
            com.google.maps.android.compose.Polyline(
                points = listOf(
                    LatLng(pickupPoint.first, pickupPoint.second),
                    LatLng(dropoffPoint.first, dropoffPoint.second),
                ),
                color = ROUTE_LINE_PURPLE,
                width = 9f,
            )
        }
    }
}

/**
 * osmdroid renderer. One remembered MapView gets all its overlays rebuilt in AndroidView's update
 * block each time it runs.
 */
@Composable
private fun OsmJobMap(
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    courierPoint: Pair<Double, Double>?,
    lite: Boolean,
    routePoints: List<Pair<Double, Double>>?,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val mapView = rememberOsmMapView()

    // osmdroid MapView needs resume/pause forwarded from the lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // This runs when the lifecycle owner changes or the map leaves composition. Removing
            // the observer first keeps resume and pause from reaching a detached view.
            mapView.onDetach()
        }
    }

    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { mv: MapView ->
            mv.overlays.clear()
            if (lite) {
                // Returning true consumes every touch, so the map cannot be panned, zoomed or
                // tapped.
                mv.setOnTouchListener { _, _ -> true }
            }

            fun addPin(point: Pair<Double, Double>?, color: Int, title: String) {
                if (point == null) return
                mv.overlays.add(
                    Marker(mv).apply {
                        position = GeoPoint(point.first, point.second)
                        this.title = title
                        isDraggable = false
                        // Anchor the tip at the geographic point.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        // Every pin uses the same drawable from tintedPin, differing only by the
                        // tint passed in.
                        icon = tintedPin(context, color)
                    },
                )
            }
            addPin(pickupPoint, PIN_GREEN, "Pickup")
            addPin(dropoffPoint, PIN_RED, "Dropoff")
            addPin(courierPoint, PIN_BLUE, "Courier")

            val line = when {
                routePoints != null && routePoints.size >= 2 -> routePoints
                pickupPoint != null && dropoffPoint != null -> listOf(pickupPoint, dropoffPoint)
                else -> null
            }
            if (line != null) {
                val poly = Polyline(mv).apply {
                    setPoints(line.map { GeoPoint(it.first, it.second) })
                    // Purple (#6750A4); osmdroid takes a colour Int here.
                    outlinePaint.color = 0xFF6750A4.toInt()
                    outlinePaint.strokeWidth = 9f
                }
                // Index 0 puts the line first in the overlay list. osmdroid draws overlays in list
                // order, so the pins are painted over the line.
                mv.overlays.add(0, poly)
            }

            // Fit the camera to the markers.
            val points = listOfNotNull(pickupPoint, dropoffPoint, courierPoint)
            when {
                // Two or more pins are fitted as a box. A box 2 km tall becomes 3 km after
                // increaseByScale(1.5f) before zooming.
                points.size >= 2 -> {
                    val box: BoundingBox = BoundingBox.fromGeoPoints(points.map { GeoPoint(it.first, it.second) })
                    // Deferred until the view is laid out; the box is padded so pins aren't clipped at the edges.
                    mv.post { mv.zoomToBoundingBox(box.increaseByScale(1.5f), false) }
                }
                // One pin is centred at zoom 14 right away. With no pins, the camera keeps its
                // previous position.
                points.size == 1 -> {
                    mv.controller.setZoom(14.0)
                    mv.controller.setCenter(GeoPoint(points[0].first, points[0].second))
                }
            }
            mv.invalidate()
        },
    )
}
