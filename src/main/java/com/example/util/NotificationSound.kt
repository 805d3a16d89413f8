/*
 * Plays the app's own sound for an alert, chosen like the notification channels choose theirs:
 * the order event's sound for its type, else the message, courier or sender sound.
 */
package com.example.util

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import com.example.R

object NotificationSound {

    /** The raw sound for an alert of [type], for a courier or a sender. */
    private fun soundFor(type: String?, courier: Boolean): Int = when (type) {
        "CONFIRMED" -> R.raw.order_confirmed
        "ASSIGNED" -> R.raw.order_accepted
        "DELIVERED", "RANK_PRIZE" -> R.raw.order_delivered
        "MESSAGE" -> R.raw.message_ping
        else -> if (courier) R.raw.courier_new_job else R.raw.sender_alert
    }

    /** Starts the sound and returns at once; the player is released when it ends. */
    fun play(context: Context, type: String?, courier: Boolean) {
        val attrs = AudioAttributes.Builder()
            .setUsage(if (courier) AudioAttributes.USAGE_ALARM else AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // A sound that cannot be played never stops the alert that comes with it.
        runCatching {
            MediaPlayer.create(context.applicationContext, soundFor(type, courier), attrs, 0)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
    }
}
