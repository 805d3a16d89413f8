/*
 * Turns each incoming push into at most one local notification. onMessageReceived reads the title,
 * body, kind and audience and records a heartbeat. Verification and account pushes are then
 * deduplicated per case. Other pushes pass the courier job filter, then per-delivery dedup, sound
 * and notification. Refreshed tokens are handed to PushRegistrar.
 */
package com.example.push

import android.content.Context
import com.example.pairing.PairingManager
import com.example.util.NotificationDedup
import com.example.util.NotificationSound
import com.example.util.Notifier
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Réception des pushes FCM. Titre et corps sont lus dans `data.title` /
 * `data.body`, à défaut dans le bloc `notification` du message.
 */
class DelivroMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushRegistrar.onTokenRefreshed(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val d = message.data
        // Each text falls back from the data map to the notification block, then to a fixed
        // default.
        val title = d["title"] ?: message.notification?.title ?: "Delivro"
        val body = d["body"] ?: message.notification?.body ?: ""
        // Kinds other than VERIFICATION, ACCOUNT and NEW_JOB all take the generic path at the end.
        var kind = d["kind"] ?: "SYSTEM"
        // Cible du push ("COURIER" pour le livreur ; défaut "SENDER").
        val courier = (d["audience"] ?: "SENDER") == "COURIER"
        // Identifiant de la livraison concernée, utilisé comme clé de dédup.
        val deliveryId = d["delivery_id"]?.toLongOrNull()

        // Battement de vie.
        PushRegistrar.heartbeat(applicationContext)

        // ── Vérification de compte / compte : notification dédupliquée par dossier.
        if (kind == "VERIFICATION" || kind == "ACCOUNT") {
            // Vérification : force le rafraîchissement de l'état d'appariement.
            if (kind == "VERIFICATION") {
                // Only VERIFICATION triggers a pairing check; ACCOUNT shares the rest of this
                // branch.
                PairingManager.checkNow()
            }
            val caseId = d["case_id"]?.toLongOrNull()
            // Keyed by kind and case_id with courier forced to false, whatever the audience says.
            if (!NotificationDedup.recentlyShown(kind, caseId, courier = false)) {
                NotificationDedup.note(kind, caseId, courier = false)
                NotificationSound.play(applicationContext, kind, courier = false)
                // The extra is attached only when case_id parses as a number.
                Notifier.notify(applicationContext, title, body, false, kind,
                    if (caseId != null) mapOf("pairing_case_id" to caseId.toString()) else null)
            }
            // Returning here keeps these kinds out of the job filter and the delivery-keyed dedup
            // below.
            return
        }

        // Nouvelle course ignorée si le livreur est déjà occupé (sauf la longue
        // distance).
        if (kind == "NEW_JOB" && courier && d["long_distance"] != "1" &&
            PushRegistrar.isCourierBusy(applicationContext)
        ) {
            // Dropped before note, so a later copy of this offer is not treated as already shown.
            return
        }

        // ── Dédup, puis son joué localement et notification.
        if (NotificationDedup.recentlyShown(kind, deliveryId, courier)) return
        // Noted before sound and notification, so the record exists even if either call throws.
        NotificationDedup.note(kind, deliveryId, courier)
        NotificationSound.play(applicationContext, kind, courier)
        Notifier.notify(applicationContext, title, body, courier, kind)
    }

    companion object {
        fun appContext(c: Context): Context = c.applicationContext
    }
}
