/*
 * Stores per job how many client chat messages the courier has seen, keyed j plus the job id; a
 * job never opened reads as 0.
 */
package com.example.ui.screens.courier

import android.content.Context
import kotlin.ranges.coerceAtLeast

/** Lu / non lu du chat client coté livreur (par commande). */
class CourierChatSeen(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("delivro_courier_chat_seen", Context.MODE_PRIVATE)

    fun seen(jobId: Long): Int = prefs.getInt("j$jobId", 0)

    fun markSeen(jobId: Long, count: Int) {
        // Only raises the count, so a lower count never turns messages unread again.
        if (count > seen(jobId)) prefs.edit().putInt("j$jobId", count).apply()
    }

    /**
     * E.g. 5 messages with 3 seen gives 2, and 3 messages with 5 seen clamps to 0.
     */
    fun unread(jobId: Long, clientMessages: Int): Int = (clientMessages - seen(jobId)).coerceAtLeast(0)
}
