/*
 * Creates notification channels, then collects the notification and fine-location permissions not
 * yet granted and launches one multi-permission request for them; the result arrives through the
 * launcher's callback, owned by the caller.
 */
package com.example

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

import android.content.Context

import com.example.util.Notifier

/**
 * Requests the runtime permissions the features use, but only the ones
 * still not granted, all in one batch.
 */
internal fun mainActivityStartupPermissions(
    appContext: Context,
    startupPermLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    // Channels first: notifications need their channels to be shown.
    Notifier.ensureChannels(appContext)
    val ask = buildList {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions never ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) add(Manifest.permission.POST_NOTIFICATIONS)
        if (ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) add(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // With everything already granted, no request is launched and no dialog appears.
    if (ask.isNotEmpty()) {
        startupPermLauncher.launch(ask.toTypedArray())
    }
}
