/*
 * Feeds the view model's latestAlert stream into an AlertBannerEmitter. Because emit suspends
 * through the banner delay, alerts are handled one at a time.
 */
package com.example

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings
import com.example.ui.viewmodel.DeliveryViewModel

class AlertBannerCollector(
    private val viewModel: DeliveryViewModel,
    private val currentRole: String?,
    private val appContext: Context,
    private val privacySettings: State<UserPrivacySettings>,
    private val activeBannerAlert: MutableState<NotificationAlert?>
) {
    /**
     * Suspends while the stream is collected, so the caller's coroutine sets how long collection
     * lasts.
     */
    suspend fun run() {
        // Collect incoming notification trigger streams
        viewModel.latestAlert.collect(
            AlertBannerEmitter(viewModel, currentRole, appContext, privacySettings, activeBannerAlert)
        )
    }
}
