/*
 * The courier account pages (AccountPage), each in its plain form: the links the ACCOUNT tab shows,
 * and the page body with a back button. Cash register and history have their own files.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.CourierJobsApi
import com.example.api.LdError
import com.example.api.LdTrip
import com.example.api.LongDistanceApi
import com.example.data.model.VehicleType
import com.example.ui.components.BalanceDueCard
import com.example.ui.components.CourierAccountCard
import com.example.ui.components.CourierCertificationCard
import com.example.ui.components.CourierReferralLateSection
import com.example.ui.components.SupportContactCard
import com.example.ui.components.Translations
import com.example.ui.components.VehiclePicker
import com.example.ui.components.courierMoney
import com.example.ui.screens.ChartBarData
import com.example.ui.screens.cancelTripAndRefresh
import com.example.ui.screens.createTripAndRefresh
import com.example.ui.theme.Compos
import com.example.ui.viewmodel.DeliveryViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Gives each page its heading in the chosen language. Some headings come from Translations keys
 * and the rest from tr's three inline strings. Both the link buttons and the page header call
 * this, so a link and the page it opens show the same title. The when is an expression, so a new
 * AccountPage entry must get a case here.
 */
private fun AccountPage.title(lang: String): String = when (this) {
    AccountPage.EARNINGS -> Translations.get("earnings_dashboard", lang)
    AccountPage.CASH_REGISTER -> tr(lang, "Cash register", "Caisse du jour", "صندوق اليوم")
    AccountPage.HISTORY -> tr(lang, "History", "Historique", "السجل")
    AccountPage.RANKING -> Translations.get("rank_title_month", lang)
    AccountPage.REFERRAL -> tr(lang, "Referral", "Parrainage", "الإحالة")
    AccountPage.TRIPS -> tr(lang, "My announced trips", "Mes trajets annoncés", "رحلاتي المعلنة")
    AccountPage.VEHICLE -> Translations.get("your_vehicle", lang)
    AccountPage.CERT -> tr(lang, "Certification", "Certification", "الشهادة")
    AccountPage.LANGUAGE -> Translations.get("language_settings", lang)
    AccountPage.HELP -> tr(lang, "Help", "Aide", "المساعدة")
}

/** One button per account page. */
@Composable
internal fun AccountPageLinks(lang: String, onOpen: (AccountPage) -> Unit) {
    // Makes one full-width button for every AccountPage entry, in declaration order. The test tag
    // is "account_page_" plus the lowercased entry name, so CASH_REGISTER gets
    // "account_page_cash_register".
    AccountPage.entries.forEach { p ->
        OutlinedButton(onClick = { onOpen(p) }, modifier = Modifier.fillMaxWidth().testTag("account_page_" + p.name.lowercase())) {
            Text(p.title(lang))
        }
    }
}

/**
 * Draws one page: a back button, the page title, then the body picked by page. All of it sits in
 * one scrolling column, so bodies that emit bare Text rows stack inside it. onBack is the only way
 * out; AccountTab clears its page state there.
 */
@Composable
internal fun AccountPageContent(
    page: AccountPage,
    data: AccountData,
    vm: DeliveryViewModel,
    onRequestVehicle: (VehicleType) -> Unit,
    onBack: () -> Unit,
) {
    val lang = data.lang
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("account_page"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack, modifier = Modifier.testTag("account_page_back")) { Text("← " + tr(lang, "Account", "Compte", "الحساب")) }
        Text(page.title(lang), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        // CASH_REGISTER and HISTORY receive only the phone, the language and, for history, its
        // data and clock, not the whole AccountData.
        when (page) {
            AccountPage.EARNINGS -> EarningsPage(data)
            AccountPage.CASH_REGISTER -> CashRegisterPage(data.driver.phone, lang)
            AccountPage.HISTORY -> HistoryPage(data.driver.phone, lang, data.history, data.rankingNowMs)
            AccountPage.RANKING -> RankingPage(data)
            AccountPage.REFERRAL -> CourierReferralLateSection(
                courierInfo = data.info, phone = data.driver.phone, referralCredit = data.referralCredit,
                lang = lang, state = data.referralLate, scope = data.scope,
            )
            AccountPage.TRIPS -> TripsPage(data)
            // A pending change request shows as a warning line. The picker preselects the pending
            // vehicle when there is one, and the approved vehicle otherwise.
            AccountPage.VEHICLE -> {
                data.pendingVehicle?.let {
                    Text(tr(lang, "Change requested: ", "Changement demandé : ", "تغيير مطلوب: ") + Translations.get(it.labelKey, lang), color = Compos.Warn)
                }
                VehiclePicker(data.pendingVehicle ?: data.approvedVehicle, lang, onRequestVehicle)
            }
            // The certificate shows the approved vehicle's label even while a change is pending,
            // and opens expanded here, unlike the call in AccountTab.
            AccountPage.CERT -> CourierCertificationCard(
                data.driver.name, data.driver.phone, Translations.get(data.approvedVehicle.labelKey, lang), data.certified, lang, expanded = true,
            )
            // There is one chip for each supported code, and the chip matching lang is shown
            // selected. Tapping a chip calls vm.setLanguage, and the new code comes back through
            // data.lang on recomposition.
            AccountPage.LANGUAGE -> {
                Text(Translations.get("language_sub", lang), color = Compos.Muted)
                listOf("en" to "English", "fr" to "Français", "ar" to "العربية").forEach { (code, name) ->
                    FilterChip(lang == code, { vm.setLanguage(code) }, { Text(name) }, Modifier.testTag("language_$code"))
                }
            }
            AccountPage.HELP -> SupportContactCard(lang)
        }
    }
}

/**
 * Shows today's figures, the balance, the account card when present, and totals per period from
 * history. It ends with a bar chart of earnings that can switch between a weekly and a monthly
 * view.
 */
@Composable
private fun EarningsPage(data: AccountData) {
    val lang = data.lang
    // The weekly/monthly choice is plain remember state, so it goes back to weekly whenever the
    // page leaves composition.
    var monthly by remember { mutableStateOf(false) }
    Text(Translations.get("earned_today", lang) + " : " + courierMoney(data.earnings.todayDa, lang), fontWeight = FontWeight.Bold)
    Text(tr(lang, "Deliveries today: ", "Livraisons aujourd'hui : ", "توصيلات اليوم: ") + data.deliveriesToday)
    Text(tr(lang, "Wallet: ", "Portefeuille : ", "المحفظة: ") + courierMoney(data.earnings.walletDa, lang))
    BalanceDueCard(data.balanceDue, lang)
    data.account?.let { CourierAccountCard(it, lang) }
    // Each of today, week and month is printed only when its totals are non-null. The net part is
    // added only when net is present; with count 3 and no net the line reads "label : 3 · gross
    // …".
    data.history?.let { h ->
        listOf(
            tr(lang, "Today", "Aujourd'hui", "اليوم") to h.today, Translations.get("weekly_view", lang) to h.week,
            Translations.get("monthly_view", lang) to h.month,
        ).forEach { (label, t) ->
            if (t != null) Text("$label : ${t.count} · " + Translations.get("gross_earnings", lang) + " " + courierMoney(t.earned, lang) +
                (t.net?.let { " · net " + courierMoney(it, lang) } ?: ""))
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        FilterChip(!monthly, { monthly = false }, { Text(Translations.get("weekly_view", lang)) })
        FilterChip(monthly, { monthly = true }, { Text(Translations.get("monthly_view", lang)) })
    }
    Text(Translations.get(if (monthly) "monthly_trend" else "weekly_trend", lang), color = Compos.Muted)
    // Weekly: the last 7 days, one bar a day; monthly: the last 4 weeks, one bar a week.
    val day = 86_400_000L
    // The clock is read on each composition, so the bars move with time only when the page
    // recomposes, not on a timer.
    val now = System.currentTimeMillis()
    val entries = historyEntries(data.history)
    // back counts down so the oldest bar comes first. Weekly, 6 downTo 0 gives seven bars J-6…J-0;
    // monthly, 3 downTo 0 gives four bars S-3…S-0.
    val bars = (if (monthly) 3 downTo 0 else 6 downTo 0).map { back ->
        val span = if (monthly) 7 * day else day
        // Each bar covers the window (end − span, end], rolling back from now rather than by
        // calendar day. For example, weekly with back = 1 sums entries in the 24 hours ending
        // 86,400,000 ms before now. Each entry counts its net, or its price when net is null.
        val end = now - back * span
        ChartBarData(
            if (monthly) "S-$back" else "J-$back",
            entries.filter { it.timeMs in (end - span + 1)..end }.sumOf { it.net ?: it.price },
        )
    }
    BarChart(bars, lang)
}

@Composable
private fun BarChart(bars: List<ChartBarData>, lang: String) {
    // The longest bar is the largest value. When the list is empty or no value is above zero, max
    // falls back to 1.0 so the division below never divides by zero.
    val max = bars.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1.0
    bars.forEach { b ->
        Row(Modifier.fillMaxWidth().height(22.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(b.label, Modifier.width(40.dp))
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // The fill is value / max, clamped to 0..1, so a negative value draws an empty
                // bar. A value of 500 with a max of 2000 fills a quarter of the row.
                Box(Modifier.fillMaxWidth((b.value / max).toFloat().coerceIn(0f, 1f)).fillMaxHeight().background(Compos.Primary))
            }
            Text(courierMoney(b.value, lang), Modifier.width(90.dp))
        }
    }
}

/**
 * With no ranking it shows one notice and returns before any figure is drawn.
 */
@Composable
private fun RankingPage(data: AccountData) {
    val lang = data.lang
    val r = data.ranking
    if (r == null) {
        Text(tr(lang, "No ranking yet.", "Pas encore de classement.", "لا يوجد ترتيب بعد."), color = Compos.Muted)
        return
    }
    Text(tr(lang, "Rank: ", "Rang : ", "الترتيب: ") + (r.rank?.toString() ?: "—"), fontWeight = FontWeight.Bold, modifier = Modifier.testTag("ranking_rank"))
    Text(tr(lang, "Score: ", "Score : ", "النقاط: ") + r.score)
    Text(tr(lang, "Delivered: ", "Livrées : ", "المُسلَّمة: ") + r.delivered)
    // On-time reads as onTime/measured, and the percentage is added only when onTimePct is
    // non-null.
    Text(tr(lang, "On time: ", "À l'heure : ", "في الوقت: ") + "${r.onTime}/${r.measured}" + (r.onTimePct?.let { " ($it %)" } ?: ""))
    Text(tr(lang, "Cancellations: ", "Annulations : ", "الإلغاءات: ") + r.cancels)
    // An eligible courier sees the prize place ("—" when null) and the prize; anyone else sees how
    // many deliveries are still missing.
    if (r.eligible) {
        Text(tr(lang, "Prize place: ", "Place primée : ", "المركز: ") + (r.place ?: "—") + " · " + courierMoney(r.prize, lang), color = Compos.Ok)
    } else {
        Text(tr(lang, "Deliveries missing to qualify: ", "Livraisons manquantes pour concourir : ", "توصيلات ناقصة للتأهل: ") + r.missing, color = Compos.Warn)
    }
}

/**
 * Lists the driver's announced long-distance trips. The error, refresh and busy states are shared
 * with TripAnnounceForm and passed to createTripAndRefresh and cancelTripAndRefresh.
 */
@Composable
private fun TripsPage(data: AccountData) {
    val lang = data.lang
    val scope = rememberCoroutineScope()
    val refresh = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<LdError?>(null) }
    // The value starts as null while loading and reloads whenever refresh.value changes. A failed
    // call becomes an empty list through getOrNull().orEmpty(), so a failure looks the same as
    // having no trips.
    val trips by produceState<List<LdTrip>?>(null, refresh.value) {
        value = LongDistanceApi.trips(data.driver.phone).getOrNull().orEmpty()
    }
    // When long distance is disabled, the notice replaces the form. The list still loads, and OPEN
    // trips still get a cancel button.
    if (!data.ldEnabled) Text(tr(lang, "Long distance is closed for now.", "La longue distance est fermée pour l'instant.", "المسافات الطويلة مغلقة حالياً."), color = Compos.Muted)
    error.value?.let { Text(it.detail ?: it.kind.name, color = Compos.Bad) }
    if (data.ldEnabled) TripAnnounceForm(data, error, refresh, busy)
    // While the list is still loading, nothing below the form is drawn.
    val list = trips ?: return
    if (list.isEmpty()) Text(tr(lang, "No announced trip.", "Aucun trajet annoncé.", "لا توجد رحلة معلنة."), color = Compos.Muted)
    list.forEach { t ->
        Row(Modifier.fillMaxWidth().testTag("trip_${t.id}")) {
            Column(Modifier.weight(1f)) {
                Text("${t.fromWilaya} → ${t.toWilaya}", fontWeight = FontWeight.Bold)
                // The departure is parsed from ISO to millis and shown as yyyy-MM-dd HH:mm in the
                // device's default time zone. If parsing fails, the raw string is shown instead.
                // The line then shows used/capacity, the status and the optional note.
                Text("${CourierJobsApi.parseIsoMillis(t.departureAt)?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(it)) } ?: t.departureAt} · ${t.used}/${t.capacity} · ${t.status}" + (t.note?.let { " · $it" } ?: ""), color = Compos.Muted)
            }
            // Only OPEN trips can be cancelled. busy is set before the coroutine starts, which
            // disables every cancel button and the announce button while the call runs.
            if (t.status == "OPEN") TextButton(
                onClick = { busy.value = true; scope.launch { cancelTripAndRefresh(t, data.driver, error, refresh, busy) } },
                enabled = !busy.value,
                modifier = Modifier.testTag("trip_cancel_${t.id}"),
            ) { Text(tr(lang, "Cancel", "Annuler", "إلغاء")) }
        }
    }
}

/** A new trip: the two wilaya codes, the departure, the places offered and a note. */
@Composable
private fun TripAnnounceForm(data: AccountData, error: MutableState<LdError?>, refresh: MutableState<Int>, busy: MutableState<Boolean>) {
    val lang = data.lang
    val scope = rememberCoroutineScope()
    // now is remembered, so the default departure (now + 24 × 3,600,000 ms, one day later) and the
    // value passed to CourierTimeChooser stay fixed across recompositions.
    val now = remember { System.currentTimeMillis() }
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }
    var departure by remember { mutableStateOf(now + 24 * 3_600_000L) }
    var capacity by remember { mutableStateOf("1") }
    var note by remember { mutableStateOf("") }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(from, { from = it }, Modifier.weight(1f).testTag("trip_from"), label = { Text(tr(lang, "From wilaya n°", "De la wilaya n°", "من الولاية رقم")) })
        OutlinedTextField(to, { to = it }, Modifier.weight(1f).testTag("trip_to"), label = { Text(tr(lang, "To wilaya n°", "Vers la wilaya n°", "إلى الولاية رقم")) })
    }
    CourierTimeChooser(tr(lang, "Departure", "Départ", "الانطلاق"), departure, now, lang, "trip_departure", true) { departure = it }
    OutlinedTextField(capacity, { capacity = it }, Modifier.fillMaxWidth().testTag("trip_capacity"), label = { Text(tr(lang, "Places", "Places", "الأماكن")) })
    OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text(tr(lang, "Note", "Note", "ملاحظة")) })
    // Each field is trimmed and parsed, and text that is not a number gives null. The button is
    // enabled only when all three are non-null and c > 0, which is what lets onClick use !! on
    // them.
    val f = from.trim().toIntOrNull(); val t = to.trim().toIntOrNull(); val c = capacity.trim().toIntOrNull()
    // The lambda passed on clears from, to and note but keeps capacity and departure for the next
    // trip.
    Button(
        onClick = {
            busy.value = true
            scope.launch { createTripAndRefresh(data.driver, data.approvedVehicle, f!!, t!!, departure, c!!, note.trim(), { from = ""; to = ""; note = "" }, error, refresh, busy) }
        },
        enabled = !busy.value && f != null && t != null && c != null && c > 0,
        modifier = Modifier.fillMaxWidth().testTag("trip_announce"),
    ) { Text(tr(lang, "Announce the trip", "Annoncer le trajet", "الإعلان عن الرحلة")) }
}

/**
 * "fr" and "ar" pick their own string; any other code falls back to English.
 */
private fun tr(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
