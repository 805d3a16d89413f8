package com.example.ui.screens.sender

import android.location.Address
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.ui.components.findMapView
import com.example.ui.components.osmTilesOnline
import com.example.ui.util.geocoderOf
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.MapEventsOverlay
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnifiedAddressLookupMapTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun aPointPickedOnTheMapIsNamedByTheGeocoder() {
        osmTilesOnline = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val street = Address(Locale.FRANCE).apply { setAddressLine(0, "Rue Didouche Mourad, Alger") }
        shadowOf(geocoderOf(activity)).setFromLocation(listOf(street))
        var picked: Triple<Double, Double, String>? = null
        activity.setContent {
            UnifiedAddressLookupMap("Drop-off", null, 36.75 to 3.05, null, "dropoff",
                { lat, lng, label -> picked = Triple(lat, lng, label) }, {}, Modifier.fillMaxSize())
        }
        rule.waitForIdle()
        val map = activity.window.decorView.findMapView()!!
        val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0)
        map.overlays.filterIsInstance<MapEventsOverlay>().single().onSingleTapConfirmed(tap, map)
        rule.onNodeWithTag("lookup_confirm").performClick()
        val centre = map.projection.fromPixels(map.width / 2, map.height / 2)
        assertEquals("Rue Didouche Mourad, Alger", picked!!.third)
        assertEquals(centre.latitude, picked!!.first, 1e-6)
    }
}
