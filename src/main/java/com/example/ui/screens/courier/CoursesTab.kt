/*
 * The JOBS tab: the courier's state notices, then the open jobs of the feed. Each job card offers
 * Accept and, where the price is open to offers or the job is long-distance, a counter-offer; a job
 * with both ends known can show them on the drawn city map, with the courier where the feed last
 * located them.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.NetworkJob
import com.example.data.model.LongDistance
import com.example.data.model.ParcelType
import com.example.ui.components.DeliveryMapView
import com.example.ui.components.SenderBadgeCard
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.theme.Compos
import com.example.ui.viewmodel.DeliveryViewModel

/**
 * All notices come from the model m, and the job list comes from feed. Every action is a callback,
 * so the tab changes no state except the per-card map toggle.
 */
@Composable
fun CoursesTab(
    m: CoursesTabModel,
    feed: CourierFeedState,
    nowMs: Long,
    onAccept: (NetworkJob) -> Unit,
    onLdOffer: (NetworkJob) -> Unit,
    onOpenActive: () -> Unit,
    onGoOnline: () -> Unit,
    onOpenAccount: () -> Unit,
    onRefresh: () -> Unit,
    onDismissError: () -> Unit,
    onCallSupport: () -> Unit,
) {
    val lang = m.lang
    // Rows appear in a fixed order: header, offline, blocked, paused alerts, jobs-in-progress
    // chip, accept error, long-distance block, and then the feed.
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("courses_tab"),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    localize(lang, "Jobs near you", "Courses près de vous", "طلبات قريبة منك"),
                    style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.weight(1f),
                )
                // Refresh goes through onRefresh; the tab never calls feed.reload itself.
                IconButton(onClick = onRefresh, modifier = Modifier.testTag("feed_refresh")) {
                    Icon(Icons.Default.Refresh, contentDescription = null)
                }
            }
            // The radius is truncated, so 12.7 shows as "≤ 12 km". A radius of 0 or less shows
            // nothing, which matches the feed treating it as no limit.
            Text(
                Translations.get(m.approvedVehicle.labelKey, lang) +
                    if (m.areaRadiusKm > 0) " · ≤ ${m.areaRadiusKm.toInt()} km" else "",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Offline, this notice replaces the whole feed section below, so no job cards are built.
        if (!m.online) item {
            Notice(localize(lang, "You are offline: no job reaches you.", "Vous êtes hors ligne : aucune course ne vous parvient.", "أنت غير متصل: لا تصلك أي طلبات."), Compos.Warn) {
                CourierButton(localize(lang, "Go online", "Passer en ligne", "الاتصال"), onGoOnline, Modifier.fillMaxWidth(), CourierBtn.Green, testTag = "feed_go_online")
            }
        }
        // blockedLine arrives as finished text from the model, and the tab adds only the support
        // action.
        m.blockedLine?.let { line ->
            item {
                Notice(line, Compos.Bad) {
                    TextButton(onClick = onCallSupport, modifier = Modifier.testTag("feed_call_support")) {
                        Text(Translations.get("c_role_call", lang))
                    }
                }
            }
        }
        // This notice has no test tag, unlike the blocked notice's call button.
        if (m.pushPaused) item {
            Notice(localize(lang, "New-job alerts are paused on your account.", "Les alertes de nouvelles courses sont en pause sur votre compte.", "تنبيهات الطلبات الجديدة متوقفة في حسابك."), Compos.Warn) {
                TextButton(onClick = onCallSupport) { Text(Translations.get("c_role_call", lang)) }
            }
        }
        // The chip shows when either city or long-distance work is in progress.
        if (m.cityBusy || m.ldBusy) item {
            AssistChip(
                onClick = onOpenActive,
                label = { Text(localize(lang, "You have jobs in progress", "Vous avez des courses en cours", "لديك طلبات جارية")) },
                modifier = Modifier.testTag("feed_active_chip"),
            )
        }
        // The error stays until onDismissError clears it in the model.
        m.acceptError?.let { err ->
            item {
                Notice(err, Compos.Bad, Modifier.testTag("feed_accept_error")) {
                    TextButton(onClick = onDismissError, modifier = Modifier.testTag("feed_accept_error_ok")) { Text("OK") }
                }
            }
        }
        // Shown only on long-distance territory. The when covers both block reasons, so why always
        // has a value.
        if (m.ldOnTerritory && m.ldBlock != null) item {
            val why = when (m.ldBlock) {
                LongDistance.CourierBlock.NOT_CERTIFIED -> localize(lang, "Long-distance jobs need a certified account.", "Les grands trajets demandent un compte certifié.", "الرحلات الطويلة تتطلب حسابًا معتمدًا.")
                LongDistance.CourierBlock.VEHICLE -> localize(lang, "Long-distance jobs need a car or bigger.", "Les grands trajets demandent une voiture ou plus grand.", "الرحلات الطويلة تتطلب سيارة أو أكبر.")
            }
            Notice(why, Compos.Warn) {
                TextButton(onClick = onOpenAccount, modifier = Modifier.testTag("feed_ld_block_account")) {
                    Text(localize(lang, "My account", "Mon compte", "حسابي"))
                }
            }
        }
        if (m.online) {
            // A failed reload leaves feed.jobs untouched, so this notice can sit above cards from
            // an earlier successful load.
            if (feed.failed) item {
                Notice(localize(lang, "Cannot reach the server.", "Serveur injoignable.", "تعذر الوصول إلى الخادم."), Compos.Bad) {
                    TextButton(onClick = onRefresh) { Text(localize(lang, "Retry", "Réessayer", "إعادة المحاولة")) }
                }
            }
            // An empty list shows the spinner while loading and the empty message otherwise.
            if (feed.jobs.isEmpty()) item {
                if (feed.loading) CircularProgressIndicator()
                else Text(
                    localize(lang, "No job for now. New jobs show up here.", "Aucune course pour l'instant. Les nouvelles apparaissent ici.", "لا توجد طلبات حاليًا. ستظهر الطلبات الجديدة هنا."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.testTag("feed_empty"),
                )
            }
            // Keying by job id keeps each card's saved map toggle with its job when the list
            // reorders.
            items(feed.jobs, key = { it.id }) { job ->
                JobCard(job, m, feed, nowMs, onAccept, onLdOffer)
            }
        }
    }
}

@Composable
private fun JobCard(
    job: NetworkJob,
    m: CoursesTabModel,
    feed: CourierFeedState,
    nowMs: Long,
    onAccept: (NetworkJob) -> Unit,
    onOffer: (NetworkJob) -> Unit,
) {
    val lang = m.lang
    // A long-distance job is out of reach while the courier is blocked for long distance.
    val ldClosed = job.isLongDistance && (m.ldBlock != null || !m.ldOnTerritory)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(14.dp)
            .testTag("job_card_${job.id}"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(courierMoney(job.price, lang), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            if (job.isLongDistance) Text(localize(lang, "Long distance", "Grand trajet", "رحلة طويلة"), color = Compos.Primary, fontWeight = FontWeight.Bold)
        }
        Text("${job.pickup} ➔ ${job.dropoff}")
        job.senderBadge?.let { SenderBadgeCard(it, lang, Modifier.testTag("job_badge_${job.id}")) }
        // listOfNotNull drops missing parts, and the parcel type is always present. The age is
        // whole minutes, never negative: a job created 150 000 ms before nowMs shows "2 min". A
        // createdAtMs of 0 or less omits it.
        val details = listOfNotNull(
            ParcelType.fromId(job.parcelType).let { it.emoji + " " + Translations.get(it.labelKey, lang) },
            job.kmToPickup?.let { "%.1f km".format(it) },
            job.longDistance?.roadKm?.let { "%.0f km".format(it) },
            job.createdAtMs.takeIf { it > 0 }?.let { "${((nowMs - it) / 60_000).coerceAtLeast(0)} min" },
        )
        Text(details.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // A point exists only when both latitude and longitude are present.
        val pickupPoint = job.pickupLat?.let { lat -> job.pickupLng?.let { lat to it } }
        val dropoffPoint = job.dropoffLat?.let { lat -> job.dropoffLng?.let { lat to it } }
        if (pickupPoint != null && dropoffPoint != null) {
            // rememberSaveable keeps the toggle across configuration changes. The list key keeps
            // it attached to this job.
            var mapOpen by rememberSaveable { mutableStateOf(false) }
            TextButton(onClick = { mapOpen = !mapOpen }, modifier = Modifier.testTag("job_map_${job.id}")) {
                Text("🗺 " + localize(lang, "Map", "Carte", "الخريطة"))
            }
            if (mapOpen) {
                val courier = feed.courierPoint
                // placeOnDrawnMap returns two or three points. The appended (0,0) guarantees a
                // third element for c when there is no courier point, and showRider then hides the
                // rider. The courier point, when present, widens the fitted area.
                val (p, d, c) = placeOnDrawnMap(listOfNotNull(pickupPoint, dropoffPoint, courier)) + listOf(0f to 0f)
                DeliveryMapView(
                    landmarks = listOf(
                        DeliveryViewModel.Landmark(job.pickup, p.first, p.second, pickupPoint.first, pickupPoint.second),
                        DeliveryViewModel.Landmark(job.dropoff, d.first, d.second, dropoffPoint.first, dropoffPoint.second),
                    ),
                    pickupName = job.pickup, dropoffName = job.dropoff,
                    driverX = c.first, driverY = c.second, showRider = courier != null,
                    vehicleType = Translations.get(m.approvedVehicle.labelKey, lang),
                )
            }
        }
        // A sent offer shows this line and, through the check below, removes the counter-offer
        // button.
        job.myOffer?.let {
            Text(
                localize(lang, "Your offer is sent, waiting for the sender.", "Votre offre est envoyée, en attente de l'expéditeur.", "تم إرسال عرضك، في انتظار المرسل."),
                color = Compos.Ok, modifier = Modifier.testTag("job_offer_sent_${job.id}"),
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every card is locked while any job is being accepted, while offline, or when this
            // long-distance job is closed.
            val free = feed.busyJobId == null && m.online && !ldClosed
            // Only the card whose id matches busyJobId shows "…"; the others keep their price
            // label but are disabled.
            CourierButton(
                if (feed.busyJobId == job.id) "…" else fmt(Translations.get("c_accept_at", lang), courierMoney(job.price, lang)),
                { onAccept(job) }, Modifier.weight(1f), CourierBtn.Green,
                enabled = free, testTag = "job_accept_${job.id}",
            )
            // && binds tighter than ||. A long-distance job always qualifies, while a city job
            // needs a negotiable price and at least one offer amount. Either way, no offer may
            // have been sent yet.
            if ((job.isLongDistance || job.negotiable && offerAmounts(job).isNotEmpty()) && job.myOffer == null) {
                OutlinedButton(
                    onClick = { onOffer(job) }, enabled = free,
                    modifier = Modifier.weight(1f).testTag("job_offer_${job.id}"),
                ) { Text(localize(lang, "Counter-offer", "Contre-offre", "عرض مضاد")) }
            }
        }
    }
}

/** (lat, lng) points as fractions of the drawn map, north up, fitted inside its land and clear of the legend. */
private fun placeOnDrawnMap(points: List<Pair<Double, Double>>): List<Pair<Float, Float>> {
    // Needs at least one point, since minOf throws on an empty list; the one caller always passes
    // two or more.
    val minLat = points.minOf { it.first }
    val minLng = points.minOf { it.second }
    // A zero span becomes 1.0 to avoid dividing by zero. Points sharing a latitude then all sit at
    // y 0.75.
    val latSpan = (points.maxOf { it.first } - minLat).takeIf { it > 0 } ?: 1.0
    val lngSpan = (points.maxOf { it.second } - minLng).takeIf { it > 0 } ?: 1.0
    // x runs from 0.1 (west) to 0.8 (east), and y from 0.75 (south) up to 0.35 (north). Each axis
    // is scaled separately, so the shape is not kept. For example, with latitudes 36.0 and 36.2
    // and longitudes 3.0 and 3.1, the first point maps to (0.1, 0.75) and the second to (0.8,
    // 0.35).
    return points.map { (lat, lng) -> (0.1 + 0.7 * (lng - minLng) / lngSpan).toFloat() to (0.75 - 0.4 * (lat - minLat) / latSpan).toFloat() }
}

/**
 * The background is a 10% tint of the notice color. The action goes under the text, and the
 * modifier applies to the whole notice.
 */
@Composable
private fun Notice(text: String, color: Color, modifier: Modifier = Modifier, action: @Composable () -> Unit) {
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(color.copy(alpha = 0.10f))
            .padding(12.dp),
    ) {
        Text(text, color = color, fontWeight = FontWeight.SemiBold)
        action()
    }
}

/**
 * Any lang other than "fr" or "ar" falls back to English.
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
