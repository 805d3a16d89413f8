/*
 * Handles each incoming alert by playing a sound, posting a system notification and showing it in
 * the shared banner state for a fixed time. It does nothing when notification permission is off in
 * the privacy settings.
 */
package com.example

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.NotificationSound
import com.example.util.Notifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class AlertBannerEmitter(
    private val viewModel: DeliveryViewModel,
    private val currentRole: String?,
    private val appContext: Context,
    private val privacySettings: State<UserPrivacySettings>,
    private val activeBannerAlert: MutableState<NotificationAlert?>
) : FlowCollector<NotificationAlert> {
    override suspend fun emit(value: NotificationAlert) {
        val alert = value
        if (!privacySettings.value.allowNotificationPermission) return

        val activeRole = viewModel.activeRole.value
        // The active role decides when it is set; only when it is null do a "COURIER" currentRole
        // or a registered courier id count, so activeRole "CUSTOMER" gives false even with a
        // courier id.
        val isCourier = (activeRole == "COURIER") || (currentRole == "COURIER" && activeRole == null) ||
                (privacySettings.value.registeredCourierId != null && activeRole == null)

        // Play audio signal!
        NotificationSound.play(appContext, alert.type, isCourier)
        
        // Notify system tray
        Notifier.notify(
            appContext,
            alert.title,
            alert.message,
            isCourier,
            alert.type
        )

        // The banner state is shared with the caller, which reads it to show the banner.
        activeBannerAlert.value = alert
        // Hide banner after 4.5 seconds
        delay(4500)
        // Clears only if the banner still holds this alert, so a different alert written to the
        // shared state during the delay stays visible.
        if (activeBannerAlert.value == alert) {
            activeBannerAlert.value = null
        }
    }
}
