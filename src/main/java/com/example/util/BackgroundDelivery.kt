/*
 * Keeps job alerts coming while the app is in the background: whether the system already exempts
 * the app from battery optimisation, the request for that exemption, and the auto-start settings
 * of the makers whose phones kill background apps. A settings screen that cannot open is ignored.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

object BackgroundDelivery {
    private val AGGRESSIVE = setOf("xiaomi", "redmi", "poco", "huawei", "honor", "oppo", "realme", "vivo", "oneplus")

    fun isIgnoringBatteryOptimizations(ctx: Context): Boolean =
        ctx.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(ctx.packageName) == true

    fun requestBatteryExemption(ctx: Context) {
        open(ctx, Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + ctx.packageName)))
    }

    fun hasAggressiveAutoStart(): Boolean = Build.MANUFACTURER.lowercase() in AGGRESSIVE

    /** The makers' auto-start screens differ; the app's own settings page leads to them. */
    fun openAutoStartSettings(ctx: Context) {
        open(ctx, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ctx.packageName)))
    }

    private fun open(ctx: Context, intent: Intent) {
        runCatching { ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
