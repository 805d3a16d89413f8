/*
 * Fetches update info and stores the result, possibly null, in the given state.
 */
package com.example

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.update.AppUpdate
import com.example.update.UpdateInfo

/**
 * Checks for a newer build on launch, unless the app was installed from Play.
 */
internal suspend fun mainActivityUpdateCheck(
    appContext: Context,
    updateInfoState: MutableState<UpdateInfo?>,
) {
    // Play installs return early and leave the state as it was.
    if (AppUpdate.installedFromPlay(appContext)) return
    updateInfoState.value = AppUpdate.check(appContext)
}
