/*
 * The HISTORY account page: the courier's finished jobs from CourierMoneyApi.history (fetched again
 * on opening), kept to the chosen period (today, the last 7 days, this month, all) and status
 * (HistoryFilter), with the totals of what is shown.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.CourierHistoryAnswer
import com.example.api.CourierJobsApi
import com.example.api.CourierMoneyApi
import com.example.ui.components.HistoryTexts
import com.example.ui.components.courierMoney
import com.example.ui.screens.CourierHistoryEntry
import com.example.ui.screens.HistoryFilter
import com.example.ui.screens.HistoryTotals
import com.example.ui.theme.Compos
import java.util.Calendar

private enum class Period { TODAY, WEEK, MONTH, ALL }

/** Start (epoch ms) of [p] as seen on this device's calendar; ALL starts at 0. */
private fun periodStart(p: Period, nowMs: Long): Long {
    val c = Calendar.getInstance().apply {
        timeInMillis = nowMs
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    when (p) {
        Period.TODAY -> Unit
        Period.WEEK -> c.add(Calendar.DAY_OF_MONTH, -6)
        Period.MONTH -> c.set(Calendar.DAY_OF_MONTH, 1)
        Period.ALL -> return 0L
    }
    return c.timeInMillis
}

internal fun historyEntries(answer: CourierHistoryAnswer?): List<CourierHistoryEntry> =
    answer?.jobs.orEmpty().map { j ->
        CourierHistoryEntry(
            id = j.id, timeMs = CourierJobsApi.parseIsoMillis(j.at) ?: 0L, status = j.status,
            route = "${j.pickupAddress} → ${j.dropoffAddress}", price = j.price, commission = j.commission,
            net = j.net, codAmount = j.codAmount, longDistance = j.longDistance,
        )
    }

@Composable
internal fun HistoryPage(phone: String, lang: String, cached: CourierHistoryAnswer?, nowMs: Long) {
    val answer by produceState(cached, phone) { CourierMoneyApi.history(phone).onSuccess { value = it } }
    var period by remember { mutableStateOf(Period.ALL) }
    var filter by remember { mutableStateOf(HistoryFilter.ALL) }
    val from = periodStart(period, nowMs)
    val shown = historyEntries(answer).filter { e ->
        e.timeMs >= from && (filter == HistoryFilter.ALL || e.status.equals(filter.key, ignoreCase = true))
    }
    val totals = HistoryTotals(shown.size, shown.sumOf { it.price }, shown.sumOf { it.commission ?: 0.0 }, shown.sumOf { it.net ?: it.price })
    Column(Modifier.fillMaxWidth().testTag("history_page"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Period.entries.forEach { p ->
                val label = when (p) {
                    Period.TODAY -> tr(lang, "Today", "Aujourd'hui", "اليوم")
                    Period.WEEK -> tr(lang, "7 days", "7 jours", "7 أيام")
                    Period.MONTH -> tr(lang, "This month", "Ce mois", "هذا الشهر")
                    Period.ALL -> tr(lang, "All", "Tout", "الكل")
                }
                FilterChip(period == p, { period = p }, { Text(label) }, Modifier.testTag("history_period_" + p.name.lowercase()))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            HistoryFilter.entries.forEach { f ->
                val label = HistoryTexts.dict[f.labelKey]?.let { it[lang] ?: it["en"] } ?: f.key
                FilterChip(filter == f, { filter = f }, { Text(label) }, Modifier.testTag("history_filter_" + f.key))
            }
        }
        Text(
            "${totals.count} · " + courierMoney(totals.earned, lang) + " · " + tr(lang, "net ", "net ", "الصافي ") + courierMoney(totals.net ?: 0.0, lang),
            fontWeight = FontWeight.Bold, modifier = Modifier.testTag("history_totals"),
        )
        if (shown.isEmpty()) Text(tr(lang, "No jobs in this period.", "Aucune course sur cette période.", "لا توجد مهام في هذه الفترة."), color = Compos.Muted)
        shown.forEach { e ->
            Column(Modifier.fillMaxWidth().testTag("history_job_${e.id}")) {
                Text(e.route, fontWeight = FontWeight.Medium)
                Text(
                    courierMoney(e.price, lang) + (e.commission?.let { " − " + courierMoney(it, lang) } ?: "") +
                        (e.net?.let { " = " + courierMoney(it, lang) } ?: "") + (if (e.longDistance) " · LD" else ""),
                    color = Compos.Muted,
                )
            }
        }
    }
}

private fun tr(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
