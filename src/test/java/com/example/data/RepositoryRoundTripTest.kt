/*
 * Writes a delivery request, a notification and privacy settings through RoomDeliveryRepository on
 * the shared database, then reads each one back. The tables are emptied and defaults seeded first.
 * The checks cover a status and backendId update, float and nullable money fields, the read flag,
 * and the presence of the default privacy and admin rows.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.example.data.database.DeliveryDatabase
import com.example.data.model.DeliveryRequest
import com.example.data.model.NotificationAlert
import com.example.data.repository.RoomDeliveryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryRoundTripTest {
    @Test
    fun requestNotificationAndPrivacyMakeARoundTrip() = runBlocking {
        val db = DeliveryDatabase.getDatabase(ApplicationProvider.getApplicationContext())
        withContext(Dispatchers.IO) { db.clearAllTables() }
        val repo = RoomDeliveryRepository(db.deliveryDao(), db.adminSettingsDao(), db.driverDao(), db.chatDao(),
            db.userPrivacySettingsDao(), db.notificationDao())
        // Defaults are seeded first, because the privacy and admin reads at the end depend on
        // these rows.
        repo.seedDatabaseWithDefaults()

        val id = repo.insertRequest(DeliveryRequest(senderName = "Amine", recipientName = "Sara", recipientPhone = "0555123456",
            pickupAddress = "Alger", dropoffAddress = "Blida", packageWeightBracket = "1-5kg", parcelType = "BOX",
            deliveryOption = "Express", price = 800.0, paymentMethod = "CASH", driverLat = 36.7f, codAmount = 1200.0))
        // The row is updated through a copy, so the request is then found by its new backendId 77.
        repo.updateRequest(repo.getRequestById(id)!!.copy(status = "ASSIGNED", backendId = 77))
        val stored = repo.getRequestByBackendId(77)!!
        assertEquals("ASSIGNED", stored.status)
        assertEquals(36.7f, stored.driverLat)
        assertEquals(1200.0, stored.codAmount!!, 0.0)
        // Exactly one request is stored, so the list holds only the inserted id.
        assertEquals(listOf(id), repo.allRequests.first().map { it.id })

        val alertId = repo.insertNotification(NotificationAlert(title = "Livrée", message = "Colis livré", type = "DELIVERED"))
        repo.markNotificationAsRead(alertId)
        assertTrue(repo.allNotifications.first().single().isRead)

        assertEquals(true, repo.privacySettings.first().allowNotificationPermission)
        // The change is made on a copy of the stored row, so its other fields keep their stored
        // values.
        repo.updatePrivacySettings(repo.getPrivacySettings()!!.copy(language = "ar", registeredCourierId = 5))
        assertEquals("ar", repo.privacySettings.first().language)
        assertEquals(1, repo.adminSettings.first().id)
    }
}
