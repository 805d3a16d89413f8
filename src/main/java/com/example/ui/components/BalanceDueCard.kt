/*
 * Renders a one-row card for the account balance against the platform, or nothing when the balance
 * is exactly zero. The sign of amountDue picks the credit or debt palette, title and sentence,
 * while the shown figure is always the whole part of its absolute value. Texts come from the
 * private localize helper, which returns the French string for "fr", the Arabic one for "ar" and
 * English for any other code.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Shows the balance with the platform:
 *
 *  • amountDue < 0 — advance credit, shown in green.
 *  • amountDue > 0 — commission owed, shown in orange.
 *  • amountDue == 0 — nothing is shown.
 */
@Composable
fun BalanceDueCard(
    amountDue: Double,          // debt > 0  ;  credit < 0  ;  0 = balanced
    lang: String,
    modifier: Modifier = Modifier
) {
    // The exact comparison also treats -0.0 as balanced, since the primitive Double compare gives
    // -0.0 == 0.0.
    if (amountDue == 0.0) return                       // balanced — clear state, no card
    val isCredit = amountDue < 0
    // toInt truncates toward zero after abs, so both -1250.75 and 1250.75 show as 1250.
    val amount   = abs(amountDue).toInt()
    // Accent, background and border all follow the same isCredit flag, so the card never mixes the
    // two palettes.
    val accent   = if (isCredit) Color(0xFF2E7D32) else Color(0xFFB26A00)
    val bg       = if (isCredit) Color(0xFFE8F5E9) else Color(0xFFFFF3E0)
    val border   = if (isCredit) Color(0xFFA5D6A7) else Color(0xFFFFCC80)

    // The row holds the icon, a weighted text column and the trailing amount, in that order.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .border(1.dp, border, RoundedCornerShape(12.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // The icon has a null content description, so screen readers skip it.
        Icon(Icons.Default.Info, null, modifier = Modifier.size(22.dp), tint = accent)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the column all width left over after the icon and amount, which pins
        // the amount to the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // The credit title is built first and then swapped for the commission title when the
            // balance is a debt, so the debt case calls localize twice.
            val title = localize(lang,
                "Advance credit",
                "Crédit d'avance",
                "رصيد مُقدَّم").let { bal ->
                if (isCredit) bal
                else localize(lang, "Commission due", "Commission à payer", "العمولة المستحقة")
            }
            Text(title, color = accent, fontWeight = FontWeight.Bold)
            val detail = if (isCredit)
                localize(lang,
                    "You have $amount DA credit — used against your next commissions.",
                    "Vous avez $amount DA de crédit — utilisé pour vos prochaines commissions.",
                    "لديك رصيد $amount دج — يُستخدم لعمولاتك القادمة.")
            else
                localize(lang,
                    "You owe the platform $amount DA. Settle it with Northwind / Fabrikam.",
                    "Vous devez $amount DA à la plateforme. À régler avec Northwind / Fabrikam.",
                    "عليك دفع $amount دج للمنصة. سوِّها مع Northwind / Fabrikam.")
            Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant,
                 style = MaterialTheme.typography.bodySmall)
        }
        // Only credit gets a sign, because amount is already absolute: -300.0 shows "+300 DA" and
        // 300.0 shows "300 DA".
        Text("${if (isCredit) "+" else ""}$amount DA",
             color = accent, fontWeight = FontWeight.ExtraBold)
    }
}

// ─── helpers ────────────────────────────────────────────────────────────────

private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
