package com.example.ui.components

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourierJobMapTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun withoutGoogleServicesTheOsmMapShowsBothEndsAndTheRoute() {
        osmTilesOnline = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        assertFalse(isGoogleMapsAvailable(activity))
        val route = listOf(36.75 to 3.05, 36.75 to 3.09, 36.72 to 3.09)
        activity.setContent { CourierJobMap(36.75 to 3.05, 36.72 to 3.09, Modifier.size(300.dp), routePoints = route) }
        rule.waitForIdle()
        val map = activity.window.decorView.findMapView()!!
        assertEquals(2, map.overlays.filterIsInstance<Marker>().size)
        assertEquals(route.size, map.overlays.filterIsInstance<Polyline>().single().actualPoints.size)
    }
}

internal fun android.view.View.findMapView(): MapView? = when (this) {
    is MapView -> this
    is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findMapView() }
    else -> null
}
