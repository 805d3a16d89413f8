package com.example.ui.util

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import routing.RoutingServer

@RunWith(RobolectricTestRunner::class)
class RouteFinderTest {
    private val pickup = 36.75 to 3.05
    private val dropoff = 36.72 to 3.09

    @Test
    fun theRoadRouteComesFromTheRoutingServer() = runBlocking {
        RoutingServer.start().use { server ->
            routingBase = server.baseUrl()
            val route = fetchRoadRoute(pickup, dropoff)!!
            assertEquals(pickup, route.points.first())
            assertEquals(dropoff, route.points.last())
            val along = route.points.zipWithNext { a, b -> haversineKm(a.first, a.second, b.first, b.second) }.sum()
            assertEquals(along, route.distanceKm, 0.001)
            assertTrue(route.distanceKm > haversineKm(pickup.first, pickup.second, dropoff.first, dropoff.second))
        }
    }

    @Test
    fun noServerGivesNoRoute() = runBlocking {
        routingBase = RoutingServer.start().use { it.baseUrl() }
        assertNull(fetchRoadRoute(pickup, dropoff))
    }
}
