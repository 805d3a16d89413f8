/*
 * Feeds data-only RemoteMessages straight into DelivroMessagingService and counts the
 * notifications held by Robolectric's NotificationManager. One test drops new-job pushes for a
 * courier who already has an assigned job, unless the job is long distance. Another gives each
 * account case its own content intent, and a third shows one notification when the same delivery
 * is pushed twice.
 */
package com.example.push

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    /**
     * Builds a push with the data keys the service reads. long_distance is only added when
     * requested.
     */
    private fun push(kind: String, deliveryId: Long, audience: String, longDistance: Boolean = false): RemoteMessage =
        RemoteMessage.Builder("delivro@fcm.googleapis.com")
            .setData(buildMap {
                put("kind", kind); put("audience", audience); put("delivery_id", deliveryId.toString())
                put("title", "Delivro"); put("body", "#$deliveryId")
                if (longDistance) put("long_distance", "1")
            })
            .build()

    private fun shown(): Int {
        val app = ApplicationProvider.getApplicationContext<Application>()
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.size
    }

    private fun service(): DelivroMessagingService {
        // Grants POST_NOTIFICATIONS before the service is set up.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.setupService(DelivroMessagingService::class.java)
    }

    @Test
    fun newJobIsDroppedForABusyCourierButALongDistanceOneIsShown() {
        val driver = DriverProfile(id = 7, name = "Karim", phone = "0555123456", vehicleType = "MOTO")
        val (app, vm) = courierDevice(driver)
        runBlocking {
            vm.repository.insertRequest(DeliveryRequest(
                senderName = "Amel", recipientName = "Nadia", recipientPhone = "0555000111", pickupAddress = "A",
                dropoffAddress = "B", packageWeightBracket = "LIGHT", parcelType = "ENVELOPE", deliveryOption = "STANDARD",
                price = 400.0, paymentMethod = "CASH", status = "ASSIGNED", driverId = driver.id,
            ))
        }
        // An ASSIGNED request for this driver makes the device busy once Room has written it, so
        // the test polls until PushRegistrar sees it.
        waitUntil("the courier to be busy") { PushRegistrar.isCourierBusy(app) }
        val service = service()

        service.onMessageReceived(push("NEW_JOB", 501, "COURIER"))
        // Job 501 is an ordinary new job and is dropped while the courier is busy. Job 502 carries
        // long_distance and is shown, bringing the count to one.
        assertEquals(0, shown())
        service.onMessageReceived(push("NEW_JOB", 502, "COURIER", longDistance = true))
        assertEquals(1, shown())
    }

    @Test
    fun eachAccountNotificationOpensWithItsOwnCase() {
        val service = service()
        for (case in listOf("77", "78")) service.onMessageReceived(RemoteMessage.Builder("delivro@fcm.googleapis.com")
            .setData(mapOf("kind" to "ACCOUNT", "case_id" to case, "title" to "Delivro", "body" to "Compte")).build())
        val nm = shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java))
        // Reads the case id from each notification's pending intent. Getting a set with both ids
        // shows that neither notification overwrote the other.
        val cases = nm.allNotifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("pairing_case_id") }
        assertEquals(setOf("77", "78"), cases.toSet())
    }

    @Test
    fun theSameDeliveryPushedTwiceGivesOneNotification() {
        val service = service()
        service.onMessageReceived(push("ASSIGNED", 601, "SENDER"))
        service.onMessageReceived(push("ASSIGNED", 601, "SENDER"))
        // Two identical ASSIGNED pushes for delivery 601 leave a single notification.
        assertEquals(1, shown())
    }
}
