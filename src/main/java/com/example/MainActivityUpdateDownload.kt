/*
 * Awaits a download and install of the offered update and maps its boolean result onto the
 * caller's Compose states.
 */
package com.example

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.update.AppUpdate
import com.example.update.UpdateInfo

/**
 * Downloads and installs the offered update, then either clears the offer
 * or flags the failure.
 */
internal suspend fun mainActivityUpdateDownload(
    appContext: Context,
    info: UpdateInfo,
    updateInProgressState: MutableState<Boolean>,
    updateInfoState: MutableState<UpdateInfo?>,
    updateFailedState: MutableState<Boolean>,
) {
    val ok = AppUpdate.downloadAndInstall(appContext, info.downloadUrl)
    // In-progress ends on either outcome; success drops the offer, failure raises the failure
    // flag.
    updateInProgressState.value = false
    if (ok) {
        updateInfoState.value = null
    } else {
        updateFailedState.value = true
    }
}
