/*
 * The ACTIVE tab in its plain form: a waiting line while a just-accepted job is on its way, the
 * strikes notice, and the courier's running jobs from the tracker; with none, a way back to the
 * jobs feed.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.ui.components.courierMoney
import com.example.ui.theme.Compos
import com.example.ui.viewmodel.DeliveryViewModel

/**
 * Lists the courier's running jobs from the tracker, each with its actions. The waiting line and
 * the empty state depend on awaiting and on whether the tracker holds any jobs.
 */
@Composable
fun ActiveTab(
    viewModel: DeliveryViewModel,
    lang: String,
    driver: DriverProfile,
    completed: List<DeliveryRequest>,
    tracker: ActiveJobsTracker,
    strikeLine: String?,
    awaiting: Boolean,
    onGoToCourses: () -> Unit,
) {
    // Counts only rows of this driver whose status is DELIVERED.
    val delivered = completed.count { it.driverId == driver.id && it.status == "DELIVERED" }
    LazyColumn(
        Modifier.fillMaxSize().testTag("active_tab"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(localize(lang, "My jobs", "Mes courses", "طلباتي"), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            Text(localize(lang, "Delivered: ", "Livrées : ", "تم التوصيل: ") + delivered, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The waiting line shows only while awaiting with no tracked job, and it disappears as
        // soon as a job arrives.
        if (awaiting && tracker.jobs.isEmpty()) item {
            Text(localize(lang, "Your job is on its way…", "Votre course arrive…", "طلبك في الطريق…"))
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        strikeLine?.let { item { Text(it, color = Compos.Warn) } }
        // The empty state and the waiting line exclude each other: with no job, awaiting shows
        // progress and otherwise shows the way back to the feed.
        if (tracker.jobs.isEmpty() && !awaiting) item {
            Text(localize(lang, "No job in progress.", "Aucune course en cours.", "لا توجد طلبات جارية."), modifier = Modifier.testTag("active_empty"))
            TextButton(onClick = onGoToCourses, modifier = Modifier.testTag("active_to_jobs")) {
                Text(localize(lang, "See the jobs", "Voir les courses", "عرض الطلبات"))
            }
        }
        // Keying rows by r.id keeps each job's remembered chat and map state attached to it when
        // the list changes order.
        items(tracker.jobs, key = { it.id }) { r ->
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant).padding(14.dp)
                    .testTag("active_job_${r.backendId ?: r.id}"),
            ) {
                Text(courierMoney(r.price, lang), fontWeight = FontWeight.ExtraBold)
                Text("${r.pickupAddress} ➔ ${r.dropoffAddress}")
                Text(r.recipientName + " · " + r.recipientPhone, style = MaterialTheme.typography.bodySmall)
                Text(r.status, color = Compos.Primary, fontWeight = FontWeight.Bold)
                // ActiveJobActions extends LazyItemScope, so it can only be called inside an item
                // lambda like this one.
                ActiveJobActions(viewModel, lang, r)
            }
        }
    }
}

/**
 * "fr" and "ar" pick their own string; any other code falls back to English.
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
