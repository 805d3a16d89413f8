/*
 * Statement of a courier's account with the platform: commission due, credit, what is left to pay,
 * and the server's hint on how to pay it. Amounts go through courierMoney.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.CourierAccount

/**
 * Renders the courier's account as a rounded card of label-value rows built by Line. Each amount
 * passes through courierMoney, so it shows as whole dinars. The debt-limit row and the payment
 * hint appear only when the account carries them, and the amount to pay is the one bold row.
 */
@Composable
fun CourierAccountCard(account: CourierAccount, lang: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(16.dp)
            .testTag("courier_account_card"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(localize(lang, "Your account", "Votre compte", "حسابك"), fontWeight = FontWeight.Bold)
        Line(localize(lang, "Commission due", "Commission due", "العمولة المستحقة"), courierMoney(account.commissionDue, lang))
        Line(localize(lang, "Credit", "Crédit", "الرصيد"), courierMoney(account.creditBalance, lang))
        // The row is skipped when debtLimit is null. A limit of zero still shows as a row reading
        // 0.
        account.debtLimit?.let { Line(localize(lang, "Debt limit", "Plafond de dette", "حد الدين"), courierMoney(it, lang)) }
        // toPay is shown as the account gives it; the card does not work it out from the
        // commission and the credit.
        Line(localize(lang, "To pay", "À payer", "المبلغ الواجب دفعه"), courierMoney(account.toPay, lang), bold = true)
        account.payHint?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun Line(label: String, value: String, bold: Boolean = false) {
    // SpaceBetween puts the label at the start and the value at the end of the full-width row. A
    // Row follows the layout direction, so in Arabic the two sides swap.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text(value, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * An unknown or empty language reads English.
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
