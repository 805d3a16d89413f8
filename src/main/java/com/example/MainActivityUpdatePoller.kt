/*
 * Polls the update download every 1.5 seconds while the in-progress state is true, copying its
 * percentage into progress state and ending the loop by clearing that flag on completion or
 * failure.
 */
package com.example

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.update.AppUpdate
import com.example.update.UpdateInfo

import kotlinx.coroutines.delay

internal suspend fun mainActivityUpdatePoller(
    appContext: Context,
    updateInProgressState: MutableState<Boolean>,
    updateProgressState: MutableState<Int>,
    updateInfoState: MutableState<UpdateInfo?>,
    updateFailedState: MutableState<Boolean>,
) {
    while (updateInProgressState.value) {
        delay(1_500)
        // A null state only skips this tick; polling continues until the in-progress flag is
        // cleared, here or elsewhere, or the coroutine is cancelled during delay.
        AppUpdate.downloadState(appContext)?.let { st ->
            updateProgressState.value = st.percent
            if (st.done) {
                // Downloaded: hand it to the installer; if that can't start,
                // flag the failure.
                updateInProgressState.value = false
                if (AppUpdate.installIfDownloaded(appContext)) {
                    updateInfoState.value = null
                } else {
                    updateFailedState.value = true
                }
            } else if (st.failed) {
                updateInProgressState.value = false
                updateFailedState.value = true
            }
        }
    }
}
