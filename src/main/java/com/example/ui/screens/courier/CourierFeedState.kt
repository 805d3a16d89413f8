/*
 * The courier's job wall. CourierFeedState holds the open jobs the server offers, narrowed to the
 * courier's vehicle and area by CourierFeedRules, with the job being accepted (busyId), the job an
 * offer is being sent for, and the courier's last known position. reload fetches the feed; a job
 * this courier had offered on that left the feed and shows up among the courier's active jobs was
 * accepted by its sender, and is handed to onAccept. rememberCourierFeed keeps one state per
 * courier and reloads it while the courier is online.
 */
package com.example.ui.screens.courier

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.example.api.CourierFeedRules
import com.example.api.CourierJobsApi
import com.example.api.MyOffer
import com.example.api.NetworkJob
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType
import com.example.ui.util.currentLatLng
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay

class CourierFeedState(private val phone: String) {
    var jobs by mutableStateOf<List<NetworkJob>>(emptyList())
        private set
    var loading by mutableStateOf(false)
        private set
    /** True when the last reload could not reach the server. */
    var failed by mutableStateOf(false)
        private set
    var busyId by mutableStateOf<Long?>(null)
        private set
    var sendingOfferFor by mutableStateOf<Long?>(null)
    var courierPoint by mutableStateOf<Pair<Double, Double>?>(null)
        private set

    // What the hub last set; reload filters with them.
    internal var vehicle: VehicleType = VehicleType.DEFAULT
    internal var radiusKm: Double = 0.0
    internal var onlyCityJobs: Boolean = false
    internal var onAccept: (NetworkJob) -> Unit = {}
    private var lastLoadMs = 0L

    fun setBusyId(id: Long?) {
        busyId = id
    }

    fun remove(jobId: Long) {
        jobs = jobs.filter { it.id != jobId }
    }

    fun withOffer(jobId: Long, offer: MyOffer) {
        jobs = jobs.map { if (it.id == jobId) it.copy(myOffer = offer) else it }
    }

    /** Fetches the feed; without force, a reload within 3 s of the last one or during one is skipped. */
    suspend fun reload(context: Context, force: Boolean = false) {
        val now = System.currentTimeMillis()
        if (!force && (loading || now - lastLoadMs < 3_000)) return
        loading = true
        lastLoadMs = now
        courierPoint = context.currentLatLng() ?: courierPoint
        val point = courierPoint
        CourierJobsApi.feed(phone, point?.first, point?.second)
            .onSuccess { fresh ->
                failed = false
                val offered = jobs.filter { it.myOffer != null && fresh.none { f -> f.id == it.id } }
                if (offered.isNotEmpty()) {
                    CourierJobsApi.active(phone).onSuccess { mine ->
                        mine.filter { m -> offered.any { it.id == m.id } }.forEach { onAccept(it) }
                    }
                }
                val radius = if (radiusKm > 0) radiusKm else Double.MAX_VALUE
                jobs = CourierFeedRules.visible(fresh, vehicle, point, radius)
                    .filter { !onlyCityJobs || !it.isLongDistance }
            }
            .onFailure { failed = true }
        loading = false
    }
}

@Composable
fun rememberCourierFeed(
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    approvedVehicle: VehicleType,
    online: Boolean,
    hasActiveJobs: Boolean,
    onlyCityJobs: Boolean,
    areaRadiusKm: Double,
    lang: String,
    onAccept: (NetworkJob) -> Unit,
): CourierFeedState {
    val context = LocalContext.current
    val feed = remember(driver.phone) { CourierFeedState(driver.phone) }
    val accept by rememberUpdatedState(onAccept)
    feed.vehicle = approvedVehicle
    feed.radiusKm = areaRadiusKm
    feed.onlyCityJobs = onlyCityJobs
    feed.onAccept = { accept(it) }
    // Polls while online; a courier busy with jobs polls less often.
    LaunchedEffect(feed, online, approvedVehicle, areaRadiusKm, onlyCityJobs, hasActiveJobs) {
        while (online) {
            feed.reload(context, force = true)
            delay(if (hasActiveJobs) 30_000 else 15_000)
        }
    }
    return feed
}
