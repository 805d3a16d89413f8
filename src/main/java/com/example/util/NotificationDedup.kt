/*
 * Remembers which alerts were shown in the last minute, per kind, id and audience, so a push
 * that arrives twice gives one notification. An alert without an id is never taken for an
 * earlier one.
 */
package com.example.util

import android.os.SystemClock

object NotificationDedup {

    private const val WINDOW_MS = 60_000L

    private val shown = HashMap<Triple<String, Long, Boolean>, Long>()

    @Synchronized
    fun recentlyShown(kind: String, id: Long?, courier: Boolean): Boolean {
        if (id == null) return false
        val at = shown[Triple(kind, id, courier)] ?: return false
        return SystemClock.elapsedRealtime() - at < WINDOW_MS
    }

    @Synchronized
    fun note(kind: String, id: Long?, courier: Boolean) {
        if (id == null) return
        val now = SystemClock.elapsedRealtime()
        shown.values.removeAll { now - it >= WINDOW_MS }
        shown[Triple(kind, id, courier)] = now
    }
}
