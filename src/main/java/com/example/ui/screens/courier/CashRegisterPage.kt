/*
 * The CASH_REGISTER account page: the day's register from the server (figures, expenses, wallet
 * moves), adding and deleting an expense, the two withdrawal fees, and closing or reopening the day.
 * The typed amount goes through amountToCollect: blank, zero or non-numeric input is refused here.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.CourierCashRegisterState
import com.example.ui.components.courierMoney
import com.example.ui.theme.Compos
import com.example.ui.util.amountToCollect
import kotlinx.coroutines.launch

/**
 * The four expense categories, shown on the chips under these exact labels in every language. The
 * first one is the default selection.
 */
private val CATEGORIES = listOf("CARBURANT", "REPAS", "ENTRETIEN", "AUTRE")

@Composable
internal fun CashRegisterPage(phone: String, lang: String) {
    // This scope runs every network helper the page calls, and it is also passed into them
    // alongside the state holders they update.
    val scope = rememberCoroutineScope()
    // The server's register for the day. It stays null until the first load returns, and until
    // then the page shows only the error and loading lines.
    val cr = remember { mutableStateOf<CourierCashRegisterState?>(null) }
    val loading = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // One flag disables both the add-expense button and the close/reopen button. It is set here
    // before each launch and handed to the helper that runs.
    val busy = remember { mutableStateOf(false) }
    // Only closeCashRegister receives this holder, so it is the only source of the green status
    // line.
    val statusMsg = remember { mutableStateOf<String?>(null) }
    val selectedCat = remember { mutableStateOf(CATEGORIES.first()) }
    val expAmount = remember { mutableStateOf("") }
    val expNote = remember { mutableStateOf("") }
    // Set when amountToCollect refuses the typed amount. Any keystroke in the amount field clears
    // it again.
    val amountError = remember { mutableStateOf(false) }
    // Both fee fields start empty and are never filled from the register, so Save needs both typed
    // each time.
    val feeLiq = remember { mutableStateOf("") }
    val feeWal = remember { mutableStateOf("") }
    // Keyed on phone: it loads once on entry and again whenever the phone changes.
    LaunchedEffect(phone) { reload(scope, phone, loading, err, cr) }

    Column(Modifier.fillMaxWidth().testTag("cash_register_page"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The error shows above everything else, so it stays visible even when no register has
        // loaded.
        err.value?.let { Text(it, color = Compos.Bad) }
        // Without a register the Column ends here. If the load failed and loading is false, only
        // the error line above remains.
        val r = cr.value ?: run {
            if (loading.value) Text(tr(lang, "Loading…", "Chargement…", "جارٍ التحميل…"))
            return@Column
        }
        Text(tr(lang, "Day ", "Journée du ", "يوم ") + r.dayKey, fontWeight = FontWeight.Bold)
        // A null closedAt means the day is open. Otherwise the server's closedAt value is shown
        // as-is after the label.
        Text(
            if (r.closedAt == null) tr(lang, "Open", "Ouverte", "مفتوحة") else tr(lang, "Closed at ", "Clôturée à ", "أُغلقت في ") + r.closedAt,
            color = if (r.closedAt == null) Compos.Ok else Compos.Warn, modifier = Modifier.testTag("cash_state"),
        )
        // Every figure is the server's own number formatted by courierMoney; the page does no
        // arithmetic of its own.
        Figure(tr(lang, "Opening float", "Fond de caisse", "رصيد الافتتاح"), courierMoney(r.openingFloatDa, lang))
        Figure(tr(lang, "Deliveries", "Livraisons", "التوصيلات"), "${r.deliveriesCount} · " + courierMoney(r.deliveriesFeeDa, lang))
        Figure(tr(lang, "Tips", "Pourboires", "الإكراميات"), courierMoney(r.tipsDa, lang))
        Figure(tr(lang, "Cash collected (COD)", "Encaissé (COD)", "المحصّل عند التسليم"), courierMoney(r.codCollectedDa, lang))
        Figure(tr(lang, "Commissions", "Commissions", "العمولات"), courierMoney(r.commissionsDa, lang))
        Figure(tr(lang, "Streak bonus", "Bonus de série", "مكافأة السلسلة"), courierMoney(r.streakBonusDa, lang))
        // Only expenses, cash in hand and net profit carry test tags.
        Figure(tr(lang, "Expenses", "Dépenses", "المصاريف"), courierMoney(r.expensesTotalDa, lang), "cash_expenses_total")
        Figure(tr(lang, "Remitted", "Versé", "المدفوع"), courierMoney(r.remittedDa, lang))
        Figure(tr(lang, "Cash in hand", "Espèces en main", "النقد في اليد"), courierMoney(r.cashInHandDa, lang), "cash_in_hand")
        Figure(tr(lang, "Net profit", "Bénéfice net", "صافي الربح"), courierMoney(r.netProfitDa, lang), "cash_net_profit")

        // Each expense row has a delete button that is disabled once the day is closed.
        r.expenses.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${item.category} · ${courierMoney(item.amountDa, lang)} ${item.note}", Modifier.weight(1f))
                TextButton(
                    onClick = { scope.launch { deleteCourierExpense(item, phone, cr, scope, loading, err) } },
                    enabled = r.closedAt == null, modifier = Modifier.testTag("expense_delete_${item.id}"),
                ) { Text(tr(lang, "Delete", "Supprimer", "حذف")) }
            }
        }
        // Everything inside this block, meaning the categories, amount, note, add and fees, exists
        // only while the day is open.
        if (r.closedAt == null) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                CATEGORIES.forEach { c ->
                    FilterChip(selected = selectedCat.value == c, onClick = { selectedCat.value = c }, label = { Text(c) })
                }
            }
            OutlinedTextField(
                expAmount.value, { expAmount.value = it; amountError.value = false },
                label = { Text(tr(lang, "Amount (DA)", "Montant (DA)", "المبلغ (دج)")) },
                isError = amountError.value, singleLine = true, modifier = Modifier.fillMaxWidth().testTag("expense_amount"),
            )
            if (amountError.value) {
                Text(tr(lang, "Enter an amount in dinars.", "Saisissez un montant en dinars.", "أدخل مبلغاً بالدينار."), color = Compos.Bad, modifier = Modifier.testTag("expense_amount_error"))
            }
            OutlinedTextField(
                expNote.value, { expNote.value = it }, label = { Text(tr(lang, "Note", "Note", "ملاحظة")) },
                singleLine = true, modifier = Modifier.fillMaxWidth().testTag("expense_note"),
            )
            // A null from amountToCollect only raises the field error, and no request is made.
            Button(
                onClick = {
                    val amt = amountToCollect(expAmount.value)
                    if (amt == null) amountError.value = true
                    else {
                        // busy is set before the launch so the next recomposition disables the
                        // button and a second tap cannot queue another add.
                        busy.value = true
                        // The helper receives the field states and the chosen category along with
                        // the register holders.
                        scope.launch { addCourierExpense(phone, amt, selectedCat, expAmount, expNote, busy, scope, cr, loading, err) }
                    }
                },
                enabled = !busy.value, modifier = Modifier.fillMaxWidth().testTag("expense_add"),
            ) { Text(tr(lang, "Add the expense", "Ajouter la dépense", "إضافة المصروف")) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                RateField(feeLiq, tr(lang, "Cash fee", "Frais liquide", "رسوم النقد"), Modifier.weight(1f))
                RateField(feeWal, tr(lang, "Wallet fee", "Frais portefeuille", "رسوم المحفظة"), Modifier.weight(1f))
                // A comma becomes a dot, so "1,5" parses as 1.5. If either field fails to parse,
                // the tap does nothing and no error is shown.
                OutlinedButton(onClick = {
                    val fl = feeLiq.value.replace(',', '.').toDoubleOrNull()
                    val rm = feeWal.value.replace(',', '.').toDoubleOrNull()
                    if (fl != null && rm != null) scope.launch { updateCashRegisterRates(phone, fl, rm, cr) }
                }) { Text(tr(lang, "Save", "Enregistrer", "حفظ")) }
            }
        }
        // Each wallet move's time is cut to its first 16 characters, and a 'T' becomes a space. An
        // ISO "YYYY-MM-DDTHH:MM:SS" reads as "YYYY-MM-DD HH:MM".
        r.walletHistory.forEach { m ->
            Text("${m.at.take(16).replace('T', ' ')} · ${m.kind} · ${courierMoney(m.amountDa, lang)} ${m.note}", color = Compos.Muted)
        }
        statusMsg.value?.let { Text(it, color = Compos.Ok, modifier = Modifier.testTag("cash_status")) }
        // This button sits outside the open-day block, so it shows in both states.
        // closeCashRegister gets r and decides from it whether to close or reopen.
        Button(
            onClick = { busy.value = true; scope.launch { closeCashRegister(r, phone, cr, busy, statusMsg) } },
            enabled = !busy.value, modifier = Modifier.fillMaxWidth().testTag("cash_close"),
        ) {
            Text(if (r.closedAt == null) tr(lang, "Close the day", "Clôturer la journée", "إغلاق اليوم") else tr(lang, "Reopen the day", "Rouvrir la journée", "إعادة فتح اليوم"))
        }
    }
}

/**
 * A figure row with the label on the left and the bold value on the right. The test tag is applied
 * only when one is given.
 */
@Composable
private fun Figure(label: String, value: String, tag: String? = null) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.Bold, modifier = if (tag == null) Modifier else Modifier.testTag(tag))
    }
}

/**
 * A single-line field bound directly to the given state; the fee row uses it for the two fees.
 */
@Composable
private fun RateField(state: MutableState<String>, label: String, modifier: Modifier) {
    OutlinedTextField(state.value, { state.value = it }, label = { Text(label) }, singleLine = true, modifier = modifier)
}

/**
 * Only "fr" and "ar" are recognized; any other lang, including an empty one, falls back to
 * English.
 */
private fun tr(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
