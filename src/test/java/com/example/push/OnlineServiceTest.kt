/*
 * Follows a courier going online and offline through the local driver row. Setting ONLINE starts
 * OnlineService, whose heartbeat updates the seeded backend account, and setting OFFLINE stops it
 * and reports the courier offline. The test builds the service by hand from the captured intent,
 * because Robolectric only records the start request.
 */
package com.example.push

import android.content.Intent
import backend.Backend
import com.example.api.ApiConfig
import com.example.data.model.DriverProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnlineServiceTest {
    @Test
    fun goingOnlineRunsTheServiceWhoseHeartbeatReachesTheBackendAndGoingOfflineStopsIt() {
        val backend = Backend.start()
        try {
            ApiConfig.base = backend.url()
            val account = backend.state.seedCourier("0555123456", "Karim", "MOTO", true)
            val driver = DriverProfile(id = 7, name = "Karim", phone = "0555123456", vehicleType = "MOTO")
            val (app, vm) = courierDevice(driver)

            // The hub's "go online" writes the courier's row (DeliveryViewModel.updateDriver).
            runBlocking { vm.repository.updateDriver(driver.copy(status = "ONLINE")) }
            waitUntil("the online service to start") {
                shadowOf(app).peekNextStartedService()?.component?.className == OnlineService::class.java.name
            }
            val intent = shadowOf(app).nextStartedService
            waitUntil("the first report") { account.online }
            // lastSeen is read after the first report, so the next change must come from the
            // service's own heartbeat.
            val before = account.lastSeen
            val service = Robolectric.buildService(OnlineService::class.java, intent).create().startCommand(0, 1)
            waitUntil("the service's heartbeat") { account.lastSeen > before }
            assertTrue(account.online)

            runBlocking { vm.repository.updateDriver(driver.copy(status = "OFFLINE")) }
            waitUntil("the online service to be stopped") { shadowOf(app).nextStoppedService != null }
            waitUntil("the offline report") { !account.online }
            // The local online flag is now off, which is why the restart below, sent without an
            // intent, makes the service stop itself.
            assertFalse(PushRegistrar.isCourierOnlineLocally(app))
            // A restart of the service (no intent) with the flag off stops it by itself.
            service.get().onStartCommand(null, 0, 2)
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
            // A single device is registered on the backend, and it has the courier role.
            assertEquals("COURIER", backend.state.devices.values.single().optString("role"))
            // The service is destroyed by hand before the backend stops.
            service.destroy()
        } finally {
            backend.stop()
        }
    }
}
