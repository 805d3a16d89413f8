package com.example

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.ui.viewmodel.triggerSimulatedNotification
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertBannerTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun anAlertIsShownPostedAndCleared() {
        val context = freshInstall()
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.awaitStartChecks()
            lateinit var vm: DeliveryViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[DeliveryViewModel::class.java] }
            compose.mainClock.autoAdvance = false
            runBlocking { vm.triggerSimulatedNotification("Colis livré", "Commande 7 livrée", "DELIVERED") }
            compose.mainClock.advanceTimeBy(500)
            compose.onNodeWithText("Colis livré").assertExists()
            val posted = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            assertEquals(listOf("Colis livré"), posted.map { shadowOf(it).contentTitle.toString() })
            compose.mainClock.advanceTimeBy(5_000)
            compose.onNodeWithText("Colis livré").assertDoesNotExist()
        }
    }
}
