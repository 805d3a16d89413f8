/*
 * Keeps job alerts coming while the app is in the background: whether the system already exempts
 * the app from battery optimisation, the request for that exemption, and the auto-start settings
 * of the makers whose phones kill background apps. A settings screen that cannot open is ignored.
 */
package com.example.util

import android.content.ComponentName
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

    /** The makers' own auto-start screens, tried in turn. */
    private val AUTO_START = listOf(
        "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity",
        "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
        "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
        "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
        "com.oneplus.security" to "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity",
    )

    /** The maker's auto-start screen when the phone has one; else the app's own settings page leads to it. */
    fun openAutoStartSettings(ctx: Context) {
        val shown = AUTO_START.any { (pkg, cls) -> open(ctx, Intent().setComponent(ComponentName(pkg, cls))) }
        if (!shown) open(ctx, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ctx.packageName)))
    }

    private fun open(ctx: Context, intent: Intent): Boolean =
        runCatching { ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess
}
