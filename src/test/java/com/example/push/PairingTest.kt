/*
 * Seeds a phone number that the backend already holds as PAIRED to another device, which makes
 * PairingManager enter VERIFY with a case that offers WhatsApp. The case is then confirmed on the
 * server through its verify endpoint, using the stored code. A VERIFICATION push, delivered twice,
 * makes the manager read the pairing again and shows one notification.
 */
package com.example.push

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.example.api.ApiConfig
import com.example.pairing.PairingManager
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @Test
    fun aNumberPairedElsewhereGetsAWhatsAppCaseThatTheVerificationPushRefreshes() {
        val backend = Backend.start()
        try {
            ApiConfig.base = backend.url()
            val phone = "0555777888"
            backend.state.seedSender(phone, "Amel")
            // The number's existing pairing to another device is what leads to a verification case
            // rather than a new pairing.
            backend.state.pairings[phone] = JSONObject(mapOf("state" to "PAIRED", "device" to "old-phone", "label" to "Old", "role" to "SENDER"))

            // Awaited, so state and verification can be read right afterwards.
            runBlocking { PairingManager.ensureAndAwait(phone, "SENDER") }
            assertEquals("VERIFY", PairingManager.state.value)
            val case = PairingManager.verification.value!!
            assertTrue(case.whatsappOffered)
            assertEquals("Old", case.oldDeviceLabel)

            // The team receives the WhatsApp proof and confirms the case on the server.
            val code = backend.state.pairings[phone]!!.getJSONObject("case").getString("code")
            (URL(backend.url() + "/api/pairing/verify").openConnection() as HttpURLConnection).run {
                requestMethod = "POST"; doOutput = true
                // The code comes from the case the backend stored, and it is sent together with
                // the case's pairing id.
                outputStream.use { it.write(JSONObject().put("pairing_id", case.pairingId).put("code", code).toString().toByteArray()) }
                assertEquals(200, responseCode)
            }

            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            val service = Robolectric.setupService(DelivroMessagingService::class.java)
            val push = RemoteMessage.Builder("delivro@fcm.googleapis.com")
                .setData(mapOf("kind" to "VERIFICATION", "case_id" to "77", "title" to "Delivro", "body" to "Appareil vérifié"))
                .build()
            service.onMessageReceived(push)
            // Delivered twice to check that the duplicate is shown only once. The state change
            // comes from the manager reading the pairing again, so the wait below polls until that
            // read completes.
            service.onMessageReceived(push)
            waitUntil("the pairing to be read again") { PairingManager.state.value == "PAIRED" }
            val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            assertEquals(1, nm.allNotifications.size)
        } finally {
            backend.stop()
        }
    }
}
