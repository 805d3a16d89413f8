/*
 * Keeps a courier reported online through a foreground service. sync starts or stops it, and
 * onStartCommand puts it in the foreground with an ongoing notification. It then runs one
 * coroutine loop that requests a location fix and, a few seconds later, sends the online heartbeat
 * through PushRegistrar. Every start and every cycle re-check the locally stored online flag and
 * stop the service once it is false. onDestroy cancels the loop's scope.
 */
package com.example.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.R
import com.example.ui.util.hasLocationPermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Service au premier plan qui maintient un livreur « en ligne » : battement
 * périodique vers le serveur, précédé à chaque cycle d'une demande de position.
 * Il s'arrête dès que le livreur n'est plus en ligne localement.
 */
class OnlineService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /** Portée de la boucle de battements, annulée dans onDestroy. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The current heartbeat loop, if any; checked so repeated starts never run two loops at once.
     */
    private var boucle: Job? = null

    /**
     * Runs for every sync(true) and after a sticky restart, where intent is null; a null intent
     * has no stop action, so the service continues while the local flag says online.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Arrêt explicite OU livreur déjà « hors ligne » : on s'arrête sans tarder.
        if (intent?.action == ACTION_STOP || !PushRegistrar.isCourierOnlineLocally(applicationContext)) {
            stopSelf()
            // Not sticky, so the system does not recreate a service that chose to stop.
            return START_NOT_STICKY
        }

        // sync starts the service with startForegroundService, so going foreground must happen on
        // this path; if it throws, the service stops instead.
        if (!demarrerAuPremierPlan()) {
            stopSelf()
            return START_NOT_STICKY
        }

        // Une seule boucle à la fois.
        if (boucle?.isActive != true) {
            // Worked cycle: position request, 8 s wait, heartbeat, 37 s wait (45 000 − 8 000),
            // then position again. Heartbeats therefore come every 45 s plus the time setOnline
            // takes, each 8 s after a fix request.
            boucle = scope.launch {
                // Position au lancement, puis battement (position reprise dedans).
                demanderPosition(applicationContext)
                delay(DELAI_POSITION_MS)
                while (isActive) {
                    // Re-checked every cycle, so going offline elsewhere ends the service without
                    // a stop intent.
                    if (!PushRegistrar.isCourierOnlineLocally(applicationContext)) {
                        // Plus en ligne localement : inutile de garder le service.
                        stopSelf()
                        return@launch
                    }
                    // A failed heartbeat is only logged; the loop keeps its schedule and tries
                    // again next cycle.
                    try {
                        PushRegistrar.setOnline(applicationContext, true)
                    } catch (e: Throwable) {
                        Log.w(TAG, "battement : ${e.message}")
                    }
                    // Le reste du cycle se passe après la demande de position.
                    delay(BATTEMENT_MS - DELAI_POSITION_MS)
                    if (!isActive) break
                    demanderPosition(applicationContext)
                    delay(DELAI_POSITION_MS)
                }
            }
        }
        // Sticky, so the system recreates the service after killing it, and onStartCommand then
        // re-checks the local flag.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling the loop and its scope means no new cycle starts after the service is
        // destroyed.
        boucle?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    // ───────────── Premier plan + notification permanente (obligatoire Android) ─────

    private fun demarrerAuPremierPlan(): Boolean = try {
        // On API 26 and later the channel must exist before the notification is posted.
        canal(this)
        val notif = notification(this)
        when {
            // From API 34 a foreground type is always passed: location when a location permission
            // is held, otherwise special use.
            Build.VERSION.SDK_INT >= 34 -> ServiceCompat.startForeground(
                this,
                NOTIF_ID,
                notif,
                if (positionPermise(this)) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                } else {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                },
            )
            // On API 29 to 33 the location type is passed only with a location permission.
            Build.VERSION.SDK_INT >= 29 && positionPermise(this) ->
                ServiceCompat.startForeground(
                    this,
                    NOTIF_ID,
                    notif,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
                )
            // Avant 29 (ou sans droit de position) : type par défaut du manifeste.
            else -> startForeground(NOTIF_ID, notif)
        }
        true
    } catch (e: Exception) {
        // Démarrage au premier plan refusé : on le journalise et on abandonne.
        Log.w(TAG, "premier plan refuse : ${e.message}")
        false
    }

    companion object {
        private const val TAG = "OnlineService"
        private const val CHANNEL = "delivro_en_ligne"
        private const val NOTIF_ID = 7101
        private const val ACTION_STOP = "com.example.push.STOP_ONLINE"

        /** Durée d'un cycle complet (position + battement). */
        const val BATTEMENT_MS = 45_000L

        /** Délai entre la demande de position et le battement. */
        const val DELAI_POSITION_MS = 8_000L

        /** Démarre ou arrête le service selon l'état en ligne. */
        fun sync(context: Context, online: Boolean) {
            val c = context.applicationContext
            val intent = Intent(c, OnlineService::class.java)
            try {
                // startForegroundService requires the service to call startForeground soon after
                // starting, which demarrerAuPremierPlan does; a failure to start or stop is logged
                // and not rethrown.
                if (online) ContextCompat.startForegroundService(c, intent)
                else c.stopService(intent)
            } catch (e: Exception) {
                Log.w(TAG, "service en ligne (${if (online) "démarrer" else "arrêter"}) : ${e.message}")
            }
        }

        /**
         * Either fine or coarse location is enough; the same check chooses the foreground type and
         * gates position requests.
         */
        fun positionPermise(context: Context): Boolean = hasLocationPermission(context)

        /** Demande une position ponctuelle (GPS, sinon réseau). Sans droit de
         *  position, ne fait rien. */
        fun demanderPosition(context: Context) {
            // Without permission it returns silently, and the loop still sends heartbeats.
            if (!positionPermise(context)) return
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
            // GPS is preferred and network is the fallback; a provider whose status check throws
            // counts as disabled, and with none enabled nothing is requested.
            val fournisseur = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .firstOrNull { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
                ?: return
            try {
                // API 30 and later use getCurrentLocation, older levels a single update; both
                // deliver on the main thread, so the IO loop thread needs no looper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Only the request matters; the returned location is discarded.
                    lm.getCurrentLocation(fournisseur, null, ContextCompat.getMainExecutor(context)) {
                        // Résultat ignoré.
                    }
                } else {
                    @Suppress("DEPRECATION")
                    lm.requestSingleUpdate(fournisseur, LocationListener { }, Looper.getMainLooper())
                }
            } catch (e: Exception) {
                // Request failures, including a SecurityException from a revoked permission, are
                // logged, and the cycle goes on.
                Log.w(TAG, "position : ${e.message}")
            }
        }

        /** Textes selon la langue choisie. */
        private fun textes(context: Context): Pair<String, String> =
            when (PushRegistrar.language(context)) {
                "ar" -> "ديليفرو — متصل" to "تستقبل الطلبات. للتوقف، اضغط « غير متصل » في التطبيق."
                "en" -> "Delivro — Online" to "You receive deliveries. Tap “Offline” in the app to stop."
                else -> "Delivro — En ligne" to "Vous recevez les courses. Pour arrêter, touchez « Hors ligne » dans l'application."
            }

        private fun canal(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // An existing channel is kept as is, so its name stays in the language active when it
            // was first created.
            if (nm.getNotificationChannel(CHANNEL) != null) return
            val (nom, _) = when (PushRegistrar.language(context)) {
                "ar" -> "متصل" to ""
                "en" -> "Online" to ""
                else -> "En ligne" to ""
            }
            // Low importance with no badge, vibration or sound, since this notification only shows
            // that the service is running.
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL, nom, NotificationManager.IMPORTANCE_LOW).apply {
                    setShowBadge(false)
                    enableVibration(false)
                    setSound(null, null)
                },
            )
        }

        private fun notification(context: Context): Notification {
            val (titre, texte) = textes(context)
            // Opens the main activity and reuses it when it is already on top; immutable because
            // the intent never changes.
            val ouvrir = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // Ongoing and silent, so it stays in place and never alerts;
            // FOREGROUND_SERVICE_IMMEDIATE shows it without the system's display delay.
            return NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(titre)
                .setContentText(texte)
                .setStyle(NotificationCompat.BigTextStyle().bigText(texte))
                .setContentIntent(ouvrir)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .build()
        }
    }
}
