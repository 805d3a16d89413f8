/*
 * Posts the app's heads-up notifications and keeps their Android channels in place. Every public
 * entry point follows the same order: ensureChannels, then canPost, then build and post through
 * NotificationManagerCompat, swallowing a SecurityException. build chooses the channel, the tap
 * intent, the redacted lock-screen copy and, below Oreo, the sound and vibration that channels
 * would otherwise carry. Posted ids fall into three bands: a fixed courier reminder id, a
 * per-order sender band from 6000 to 7023, and a rolling band from 8000 to 8999 tracked by the
 * shared nextId counter.
 */
package com.example.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.R
import com.example.push.PushRegistrar
import com.example.ui.components.Translations

/**
 * Heads-up notifications with sound, vibration, a redacted lock-screen
 * version and tap-to-open. Channel ids carry a version suffix; channels from
 * older versions are deleted before the current ones are created.
 */
object Notifier {

    /**
     * Android fixes a channel's sound, vibration and importance once it is created, so changing
     * any of them needs a new id here and the old id added to the deletion list in ensureChannels.
     */
    const val COURIER_CHANNEL = "delivro_courier_alerts_v5"
    const val COURIER_REMINDER_CHANNEL = "delivro_courier_reminder_v5"
    const val SENDER_CHANNEL = "delivro_sender_alerts_v5"
    const val DELIVERED_CHANNEL = "delivro_order_delivered_v5"
    const val ACCEPTED_CHANNEL = "delivro_order_accepted_v5"
    const val CONFIRMED_CHANNEL = "delivro_order_confirmed_v5"
    const val MESSAGE_CHANNEL = "delivro_message_v5"

    /** Sender push type -> channel with its dedicated sound. */
    private fun eventChannel(type: String?): String? = when (type) {
        "CONFIRMED" -> CONFIRMED_CHANNEL
        "ASSIGNED" -> ACCEPTED_CHANNEL
        "DELIVERED", "RANK_PRIZE" -> DELIVERED_CHANNEL
        "MESSAGE" -> MESSAGE_CHANNEL
        else -> null
    }

    /**
     * Fixed id, so each courier reminder replaces the previous one instead of stacking.
     */
    private const val ID_COURIER_PENDING = 5001
    private const val ID_SENDER_PENDING_BASE = 6000

    /**
     * Builds an android.resource URI naming the raw resource, which the platform accepts as a
     * channel or notification sound. A channel keeps its URI for good, so it names the file, not
     * the numeric id a later build may give another file.
     */
    private fun rawUri(context: Context, resId: Int): Uri =
        Uri.parse("android.resource://${context.packageName}/raw/${context.resources.getResourceEntryName(resId)}")

    /** Courier: a long, urgent vibration pattern (three bursts of pulses). */
    private val courierVibration: LongArray = longArrayOf(
        0, 450, 150, 450, 150, 600, 550,
        450, 150, 450, 150, 600, 550,
        450, 150, 450, 150, 600
    )

    /** Sender / account alerts: shorter buzz (order updates, messages). */
    private val senderVibration = longArrayOf(0, 350, 150, 500)

    /** Usage attributes for the custom channel sounds: notification usage unless told otherwise. */
    private fun notifAttrs(usage: Int = AudioAttributes.USAGE_NOTIFICATION): AudioAttributes = AudioAttributes.Builder()
        .setUsage(usage)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()


    /**
     * Called before every post and safe to repeat, because each channel is created only when
     * getNotificationChannel returns null. An existing channel is never rebuilt, so settings the
     * user changed on it are kept.
     */
    fun ensureChannels(context: Context) {
        // Channels exist only from API 26; older devices get sound and vibration per notification
        // in build.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Delete the channels of earlier versions.
        listOf(
            "delivro_courier_alerts", "delivro_courier_alerts_v2",
            "delivro_sender_alerts", "delivro_order_confirmed",
            "delivro_order_accepted", "delivro_order_delivered",
            "delivro_courier_alerts_v3", "delivro_sender_alerts_v3",
            "delivro_order_confirmed_v3", "delivro_order_accepted_v3",
            "delivro_order_delivered_v3", "delivro_message_v3",
            "delivro_courier_alerts_v4", "delivro_sender_alerts_v4",
            "delivro_order_confirmed_v4", "delivro_order_accepted_v4",
            "delivro_order_delivered_v4", "delivro_message_v4"
        ).forEach { runCatching { nm.deleteNotificationChannel(it) } }

        // Names and descriptions are localized once, at creation; a later language change does not
        // rename channels that already exist.
        val lang = PushRegistrar.language(context)
        // Courier: high importance, long vibration, own sound, bypass DND.
        if (nm.getNotificationChannel(COURIER_CHANNEL) == null) {
            NotificationChannel(COURIER_CHANNEL, channelText(lang, "fx_ch_courier"), NotificationManager.IMPORTANCE_HIGH).apply {
                description = channelText(lang, "fx_chd_courier")
                enableVibration(true)
                vibrationPattern = courierVibration
                enableLights(true)
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                setBypassDnd(true)
                setSound(rawUri(context, R.raw.courier_new_job), notifAttrs(AudioAttributes.USAGE_ALARM))
            }.also { nm.createNotificationChannel(it) }
        }
        // Courier reminders: default importance, no custom sound or vibration.
        if (nm.getNotificationChannel(COURIER_REMINDER_CHANNEL) == null) {
            // Default importance, so reminders on this channel do not pop up as heads-up.
            NotificationChannel(COURIER_REMINDER_CHANNEL, channelText(lang, "fx_ch_reminder"), NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = channelText(lang, "fx_chd_reminder")
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }.also { nm.createNotificationChannel(it) }
        }
        // Sender: high importance, medium buzz, own sound.
        if (nm.getNotificationChannel(SENDER_CHANNEL) == null) {
            NotificationChannel(SENDER_CHANNEL, channelText(lang, "fx_ch_sender"), NotificationManager.IMPORTANCE_HIGH).apply {
                description = channelText(lang, "fx_chd_sender")
                enableVibration(true)
                vibrationPattern = senderVibration
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                setSound(rawUri(context, R.raw.sender_alert), notifAttrs())
            }.also { nm.createNotificationChannel(it) }
        }
        // Messages: high importance, sender buzz, own sound.
        if (nm.getNotificationChannel(MESSAGE_CHANNEL) == null) {
            NotificationChannel(MESSAGE_CHANNEL, channelText(lang, "fx_ch_message"), NotificationManager.IMPORTANCE_HIGH).apply {
                description = channelText(lang, "fx_chd_message")
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                enableVibration(true)
                vibrationPattern = senderVibration
                setSound(rawUri(context, R.raw.message_ping), notifAttrs())
            }.also { nm.createNotificationChannel(it) }
        }

        // Per-event channels -> each lifecycle moment has its own sound.
        data class Ev(val id: String, val name: String, val description: String, val raw: Int)
        // A local data class keeps the three order-event channels in one loop; all three use the
        // sender vibration and differ only in name, description and sound.
        listOf(
            Ev(CONFIRMED_CHANNEL, channelText(lang, "fx_ch_confirmed"), channelText(lang, "fx_chd_confirmed"), R.raw.order_confirmed),
            Ev(ACCEPTED_CHANNEL, channelText(lang, "fx_ch_accepted"), channelText(lang, "fx_chd_accepted"), R.raw.order_accepted),
            Ev(DELIVERED_CHANNEL, channelText(lang, "fx_ch_delivered"), channelText(lang, "fx_chd_delivered"), R.raw.order_delivered)
        ).forEach { ev ->
            if (nm.getNotificationChannel(ev.id) == null) {
                NotificationChannel(ev.id, ev.name, NotificationManager.IMPORTANCE_HIGH).apply {
                    description = ev.description
                    lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    enableVibration(true)
                    vibrationPattern = senderVibration
                    setSound(rawUri(context, ev.raw), notifAttrs())
                }.also { nm.createNotificationChannel(it) }
            }
        }
    }

    /** Channel names and descriptions in the app's current language. */
    private fun channelText(lang: String, key: String): String = Translations.get(key, lang)

    /**
     * From API 33 posting needs the POST_NOTIFICATIONS runtime permission; earlier versions grant
     * it implicitly.
     */
    private fun canPost(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    /** Lock-screen-safe text: never expose order details while the phone is locked. */
    internal fun publicText(context: Context, courier: Boolean, type: String?): String {
        val lang = PushRegistrar.language(context)
        // The when branches are checked top to bottom, so VERIFICATION or ACCOUNT wins even for a
        // courier, then MESSAGE. Example: courier true with type "ASSIGNED" misses the new-job
        // branch and gets "fx_pub_courier"; courier false with "DELIVERED" gets "fx_pub_sender".
        val key = when {
            type == "VERIFICATION" || type == "ACCOUNT" -> "pair_pub"
            type == "MESSAGE" -> "fx_pub_message"
            courier && (type == null || type == "NEW_JOB" || type == "SYSTEM") -> "fx_pub_new_job"
            courier -> "fx_pub_courier"
            else -> "fx_pub_sender"
        }
        return Translations.get(key, lang)
    }

    /**
     * Returns a builder rather than a Notification, so the reminder functions can still change
     * priority and silence before building.
     */
    private fun build(
        context: Context,
        title: String,
        message: String,
        courier: Boolean,
        type: String?,
        channelOverride: String? = null,
        extras: Map<String, String>? = null
    ): NotificationCompat.Builder {
        // With no launchable activity the tap falls back to an empty Intent. NEW_TASK is needed
        // because the caller may hold only the application context, and CLEAR_TOP reuses an open
        // launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                extras?.forEach { (k, v) -> putExtra(k, v) }
            } ?: Intent()
        // The request code is the extras' hash with extras, 1 for courier, 2 otherwise. Notifications
        // that share a code share one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras
        // with those of the latest call, so different extras keep their own PendingIntent.
        val pi = PendingIntent.getActivity(
            context, extras?.hashCode() ?: if (courier) 1 else 2, launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // An explicit override wins, then the event channel for the type, then the courier or
        // sender default. Example: type "DELIVERED" with courier false gives DELIVERED_CHANNEL;
        // type "NEW_JOB" with courier true gives COURIER_CHANNEL.
        val channel = channelOverride ?: eventChannel(type)
            ?: if (courier) COURIER_CHANNEL else SENDER_CHANNEL
        // Redacted version shown on a locked screen (no order details).
        val publicVersion: Notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Delivro")
            .setContentText(publicText(context, courier, type))
            .build()
        // Priority only decides heads-up display below Oreo; from API 26 the channel's importance
        // decides it.
        val builder = NotificationCompat.Builder(context, channel)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(publicVersion)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(if (courier) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(pi)
        // The type decides the sound first. Example: a courier notification of type "DELIVERED"
        // gets the delivered sound and the short sender buzz, not the courier pattern.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Pre-Oreo has no channels: attach the sound + vibration directly.
            val eventRaw = when (type) {
                "CONFIRMED" -> R.raw.order_confirmed
                "ASSIGNED" -> R.raw.order_accepted
                "DELIVERED", "RANK_PRIZE" -> R.raw.order_delivered
                else -> 0
            }
            when {
                eventRaw != 0 -> {
                    builder.setSound(rawUri(context, eventRaw))
                    builder.setVibrate(senderVibration)
                }
                courier -> {
                    // Below Oreo, courier alerts play the default notification sound on the alarm
                    // stream, following the alarm volume instead of the notification volume.
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_ALARM)
                    builder.setVibrate(courierVibration)
                }
                else -> {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    builder.setVibrate(senderVibration)
                }
            }
        }
        return builder
    }

    /**
     * Fire a heads-up notification. @param courier true for courier alerts
     * (max priority, long vibration); false for sender/account updates.
     * @param extras optional string extras put on the tap intent.
     */
    fun notify(
        context: Context,
        title: String,
        message: String,
        courier: Boolean,
        type: String? = null,
        extras: Map<String, String>? = null
    ) {
        val app = context.applicationContext
        ensureChannels(app)
        // Nothing is posted or queued while the permission is missing; the call simply returns.
        if (!canPost(app)) return // user denied notifications — fail safe
        try {
            // Each call takes a fresh id from the rolling band, so alerts stack rather than
            // replace one another.
            NotificationManagerCompat.from(app).notify(
                nextId++,
                build(app, title, message, courier, type, extras = extras).build()
            )
            // Wraps after the last id is used. Example: 8999 is posted, nextId becomes 9000, which
            // is above ID_RANGE_MAX, so it resets to 8000 and the next alert reuses the oldest
            // slot.
            if (nextId > ID_RANGE_MAX) nextId = ID_RANGE_BASE
        } catch (_: SecurityException) {
            // Never crash if the permission was revoked mid-session.
        }
    }

    /** Quiet reminder for pending courier work, always under the same id. */
    fun remindCourierPending(context: Context, title: String, message: String) {
        val app = context.applicationContext
        ensureChannels(app) // idempotent — recreates the reminder channel if missing
        if (!canPost(app)) return
        try {
            // Priority is lowered and sound muted on the builder after build has applied its
            // defaults, so these calls must come after build.
            NotificationManagerCompat.from(app).notify(
                ID_COURIER_PENDING,
                build(app, title, message, courier = true, type = null, channelOverride = COURIER_REMINDER_CHANNEL)
                    // Silent so repeated reminders don't buzz or beep.
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSilent(true)
                    .build()
            )
        } catch (_: SecurityException) { }
    }

    /** Reminder for a sender's pending order; one notification slot per order key. */
    fun remindSenderPending(context: Context, orderKey: Int, title: String, message: String) {
        val app = context.applicationContext
        ensureChannels(app)
        if (!canPost(app)) return
        try {
            // Masking keeps only the low 10 bits, giving ids 6000 to 7023. Example: orderKey 1500
            // gives 1500 and 0x3FF = 476, id 6476; keys that differ by a multiple of 1024 share a
            // slot and replace each other.
            NotificationManagerCompat.from(app).notify(
                ID_SENDER_PENDING_BASE + (orderKey and 0x3FF),
                build(app, title, message, courier = false, type = null).build()
            )
        } catch (_: SecurityException) { }
    }

    /**
     * Shared by every notify call and kept only in memory, so it starts again at 8000 after the
     * process restarts.
     */
    private var nextId = ID_RANGE_BASE
    // Rolling id range so new notifications don't replace earlier ones; above the sender band
    // (6000 to 7023), so neither replaces the other.
    private const val ID_RANGE_BASE = 8000
    private const val ID_RANGE_MAX = 8999
}
