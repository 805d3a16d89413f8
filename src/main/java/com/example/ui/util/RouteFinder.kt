/*
 * Asks an OSRM routing server (the public one unless routingBase points elsewhere) for a driving
 * route between two (lat, lng) points and converts its first route into a RoadRoute. The request
 * runs on the IO dispatcher through a lazily built shared client. Any HTTP failure, non-Ok code,
 * unexpected JSON or network exception yields null.
 */
package com.example.ui.util

import com.example.api.ApiHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Locale

/**
 * Origin of the routing server; it answers OSRM's route request form. A run points it at a server
 * on this machine with the system property `delivro.routing.base`, a test by setting it.
 */
@Volatile
var routingBase: String = System.getProperty("delivro.routing.base") ?: "https://router.project-osrm.org"

/**
 * Vrai tracé routier entre deux points, via le serveur public OSRM (données OpenStreetMap).
 *
 * Si l'appel échoue, on renvoie null.
 */

private val routeClient: OkHttpClient by lazy { ApiHttp.external(8, 10).build() }

suspend fun fetchRoadRoute(
    pickup: Pair<Double, Double>,
    dropoff: Pair<Double, Double>,
): RoadRoute? =
    withContext(Dispatchers.IO) {
        try {
            // OSRM veut « longitude,latitude ; longitude,latitude » : l'ordre inverse des
            // paires (lat, lng) utilisées ici.
            val coords = String.format(
                Locale.US, "%f,%f;%f,%f",
                pickup.second, pickup.first, dropoff.second, dropoff.first,
            )
            // The coordinates were formatted with Locale.US so decimals use dots, as the URL
            // needs. overview=full with geojson returns every geometry point as a [lng, lat]
            // array.
            val url = "$routingBase/route/v1/driving/$coords" +
                "?overview=full&geometries=geojson&alternatives=false&steps=false"

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Delivro/1.0 (app.example delivery app)")
                .build()

            routeClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                // An empty body makes JSONObject throw, and the outer catch turns that into null.
                val json = JSONObject(response.body?.string().orEmpty())
                if (json.optString("code") != "Ok") return@withContext null

                // alternatives=false asks for a single route, so only the first entry is used.
                val route = json.getJSONArray("routes").optJSONObject(0) ?: return@withContext null
                val coordinates = route.getJSONObject("geometry").getJSONArray("coordinates")

                // GeoJSON renvoie [lng, lat] — on repasse en (lat, lng).
                val points = buildList {
                    for (i in 0 until coordinates.length()) {
                        val pair = coordinates.optJSONArray(i) ?: continue
                        add(pair.optDouble(1) to pair.optDouble(0))
                    }
                }
                // At least two points are needed to draw a line.
                if (points.size < 2) return@withContext null

                // OSRM reports metres and seconds: 12500 m gives 12.5 km, and 150 s gives 2 min
                // after truncation. 45 s would give 0 and is raised to 1.
                RoadRoute(
                    points = points,
                    distanceKm = route.optDouble("distance", 0.0) / 1000.0,
                    durationMin = (route.optDouble("duration", 0.0) / 60.0).toInt().coerceAtLeast(1),
                )
            }
        } catch (e: Exception) {
            // Pas de réseau, délai dépassé, service hors ligne : on se tait.
            null
        }
    }
