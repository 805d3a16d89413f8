/*
 * Renders an OpenStreetMap view where the user places pickup and dropoff points by tapping or by
 * dragging pins, and reports each choice upward as a formatted label plus coordinates. The MapView
 * is created once, while the AndroidView update block rebuilds every overlay on each recomposition
 * from the current points, mode and callbacks. Because of this, the caller owns the points: a tap
 * or drag only calls a callback, and the pins move once the caller passes new points back.
 * Lifecycle events are forwarded to the MapView, which is detached when the composable leaves
 * composition.
 */
package com.example.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

private val KOUBA = GeoPoint(36.7220, 3.0900)

/**
 * Whether osmdroid may download tiles; without it the map shows only cached tiles. Tests turn it
 * off, and a run can with the system property `delivro.osm.online=false`.
 */
@Volatile
var osmTilesOnline: Boolean = System.getProperty("delivro.osm.online") != "false"

// Pin and route colors for the booking map.
private val PICKUP_GREEN = 0xFF2E7D32.toInt()   // green pickup pin
private val DROPOFF_RED = 0xFFD32F2F.toInt()    // red dropoff pin
private val LANDMARK_PURPLE = 0xFF6750A4.toInt() // purple route line

/**
 * In-app map (OpenStreetMap via osmdroid).
 *
 * Map that defaults to Kouba. Tap the map to drop the CURRENT
 * [selectionMode] marker (PICKUP → green, DROPOFF → red), or drag an existing
 * marker to fine-tune. A purple line connects pickup and dropoff.
 *
 *  - [selectionMode]: "PICKUP" (tap sets pickup) or "DROPOFF" (tap sets dropoff).
 *  - onPickupPicked / onDropoffPicked: receive a "Pin lat, lng" label + exact coords.
 */
@Composable
fun OsmBookingMap(
    selectionMode: String,                       // "PICKUP" | "DROPOFF"
    pickupPoint: Pair<Double, Double>?,          // lat,lng
    dropoffPoint: Pair<Double, Double>?,
    onPickupPicked: (String, Double, Double) -> Unit,
    onDropoffPicked: (String, Double, Double) -> Unit,
    modifier: Modifier = Modifier,
    focusPoint: Pair<Double, Double>? = null,
    routePoints: List<Pair<Double, Double>>? = null,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // This is the same remembered instance that the factory below returns, so map state such as
    // zoom and center survives recomposition.
    val mapView = rememberOsmMapView()

    // Recenter when a focus point is provided.
    LaunchedEffect(focusPoint) {
        // The effect restarts only when the focus pair changes, so passing an equal pair again
        // does not re-animate; it zooms to 15 over 800 ms.
        if (focusPoint != null) {
            mapView.controller.animateTo(GeoPoint(focusPoint.first, focusPoint.second), 15.0, 800L)
        }
    }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer before detaching stops a late resume or pause from reaching a map
        // that has already been released.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView.onDetach()
        }
    }

    // Every overlay is cleared and rebuilt here, so the tap receiver always captures the latest
    // selectionMode and callbacks rather than stale ones.
    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { map ->
            map.overlays.clear()

            // Tap → drop the marker for the CURRENT selection mode (click-to-pin).
            map.overlays.add(
                MapEventsOverlay(object : MapEventsReceiver {
                    override fun singleTapConfirmedHelper(p: GeoPoint): Boolean {
                        pickPoint(selectionMode, onPickupPicked, onDropoffPicked, p.latitude, p.longitude)
                        // Returning true consumes the tap, so it is not passed on to other
                        // overlays.
                        return true
                    }
                    // Long presses are not handled, so they fall through.
                    override fun longPressHelper(p: GeoPoint): Boolean = false
                })
            )

            // Draggable pickup marker (green pin).
            addDraggableMarker(map, context, pickupPoint, PICKUP_GREEN, "Pickup") { lat, lng ->
                onPickupPicked(coordLabel(lat, lng), lat, lng)
            }

            // Draggable dropoff marker (red pin).
            addDraggableMarker(map, context, dropoffPoint, DROPOFF_RED, "Dropoff") { lat, lng ->
                onDropoffPicked(coordLabel(lat, lng), lat, lng)
            }

            // Polyline: route points if at least two are given, else straight pickup→dropoff.
            val line: List<Pair<Double, Double>>? = when {
                // A route with zero or one point is ignored, and the line falls back to the
                // straight pickup-to-dropoff segment when both points exist.
                routePoints != null && routePoints.size >= 2 -> routePoints
                pickupPoint != null && dropoffPoint != null -> listOf(pickupPoint, dropoffPoint)
                else -> null
            }
            if (line != null) {
                val poly = Polyline(map).apply {
                    setPoints(line.map { GeoPoint(it.first, it.second) })
                    outlinePaint.color = LANDMARK_PURPLE
                    outlinePaint.strokeWidth = 9f
                }
                // Inserting at index 0 makes the line draw first, so it sits beneath the pins.
                map.overlays.add(0, poly)
            }
            map.invalidate()
        }
    )
}

private fun pickPoint(
    selectionMode: String,
    onPickupPicked: (String, Double, Double) -> Unit,
    onDropoffPicked: (String, Double, Double) -> Unit,
    lat: Double,
    lng: Double,
    label: String = coordLabel(lat, lng),
) {
    // Any mode other than exactly "PICKUP" sets the dropoff, including misspelled or lowercase
    // values.
    if (selectionMode == "PICKUP") {
        onPickupPicked(label, lat, lng)
    } else {
        onDropoffPicked(label, lat, lng)
    }
}

private fun addDraggableMarker(
    map: MapView,
    context: Context,
    point: Pair<Double, Double>?,
    color: Int,
    label: String,
    onMoved: (Double, Double) -> Unit,
) {
    // A null point draws no marker, so that pin is simply absent until the caller supplies
    // coordinates.
    point ?: return
    val marker = Marker(map).apply {
        position = GeoPoint(point.first, point.second)
        title = label
        isDraggable = true
        // The bottom-center anchor puts the pin's tip on the coordinate instead of the icon's
        // center.
        setAnchor(0.5f, 1.0f)
        icon = tintedPin(context, color)
        setOnMarkerDragListener(object : Marker.OnMarkerDragListener {
            override fun onMarkerDragStart(marker: Marker) {}
            override fun onMarkerDrag(marker: Marker) {}
            // The position is reported only when the drag ends, so the caller gets one update per
            // drag instead of one per move.
            override fun onMarkerDragEnd(marker: Marker) {
                onMoved(marker.position.latitude, marker.position.longitude)
            }
        })
    }
    map.overlays.add(marker)
}

/** Tinted, scaled copy of osmdroid's default marker pin. */
fun tintedPin(context: Context, color: Int, scale: Float = 0.55f): Drawable {
    // The non-null assertion throws if the library's marker drawable cannot be loaded.
    val base = ContextCompat.getDrawable(context, org.osmdroid.library.R.drawable.marker_default)!!
    // mutate gives this copy its own state, so the SRC_IN tint, which recolors the opaque pixels
    // and keeps the alpha, does not leak into other users of the drawable.
    val tinted = base.mutate().apply { setColorFilter(color, PorterDuff.Mode.SRC_IN) }
    // For a 50x80 pin at the default scale this gives 27x44, and the floor of 1 keeps createBitmap
    // from receiving a zero size.
    val w = (tinted.intrinsicWidth * scale).toInt().coerceAtLeast(1)
    val h = (tinted.intrinsicHeight * scale).toInt().coerceAtLeast(1)
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    tinted.setBounds(0, 0, w, h)
    tinted.draw(Canvas(bmp))
    return BitmapDrawable(context.resources, bmp)
}

/**
 * The global osmdroid configuration is set before the MapView is constructed, so the view uses
 * this user agent and keeps its tiles under the app cache directory.
 */
@Composable
fun rememberOsmMapView(): MapView {
    val context = LocalContext.current
    return remember {
        Configuration.getInstance().apply {
            userAgentValue = "BookingApp/1.84-courier (delivery.example delivery app)"
            osmdroidBasePath = File(context.cacheDir, "osmdroid")
            osmdroidTileCache = File(osmdroidBasePath, "tiles")
        }
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(13.0)
            controller.setCenter(KOUBA)
            setUseDataConnection(osmTilesOnline)
            // Free the map from any parent scroll so pan/zoom/marker-drag work.
            setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    // While a finger is down or moving, the parent is asked not to steal the
                    // gesture, and the request is released when the gesture ends or is cancelled.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                        v.parent?.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false leaves the event unconsumed, so the MapView still performs its
                // own pan, zoom and drag handling.
                false
            }
        }
    }
}
