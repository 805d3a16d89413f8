/*
 * Long-distance sheet: the terms reminder the courier must acknowledge before an offer or an
 * acceptance, the offer's own choices (the onAfterSend slot), and the confirm button. The reminder
 * follows LdRappelState: loading, ready with its points, or unavailable with a retry.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.theme.Compos
import com.example.ui.viewmodel.LdRappelState

@Composable
fun LdReminderSheet(
    lang: String,
    mode: RappelMode,
    reminder: LdRappelState,
    acknowledged: Boolean,
    confirmLabel: String,
    busy: Boolean,
    sendError: String?,
    onAcknowledgedChange: (Boolean) -> Unit,
    onSend: () -> Unit,
    onConfirmAccept: () -> Unit,
    onClose: () -> Unit,
    acknowledgeOnTap: Boolean,
    onAfterSend: @Composable () -> Unit,
) {
    CourierSheet(onClose, "ld_reminder_sheet") {
        Text(
            if (mode == RappelMode.OFFER) localize(lang, "Long-distance offer", "Offre grand trajet", "عرض رحلة طويلة")
            else localize(lang, "Take this long-distance job", "Prendre ce grand trajet", "أخذ هذه الرحلة الطويلة"),
            style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold,
        )
        when (reminder) {
            LdRappelState.Idle, LdRappelState.Loading -> CircularProgressIndicator()
            is LdRappelState.Ready -> {
                Text(reminder.rappel.title, fontWeight = FontWeight.Bold)
                reminder.rappel.points.forEach { Text("• $it") }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(acknowledged, onAcknowledgedChange, Modifier.testTag("ld_ack"))
                    Text(localize(lang, "I have read these rules", "J'ai lu ces règles", "قرأت هذه القواعد"))
                }
            }
            is LdRappelState.Unavailable -> {
                Text(reminder.detail ?: localize(lang, "The rules could not be loaded.", "Les règles n'ont pas pu être chargées.", "تعذر تحميل القواعد."), color = Compos.Bad)
                if (reminder.retriable) TextButton(onClick = onConfirmAccept, modifier = Modifier.testTag("ld_rappel_retry")) {
                    Text(localize(lang, "Retry", "Réessayer", "إعادة المحاولة"))
                }
            }
        }
        onAfterSend()
        if (sendError != null) Text("⚠ $sendError", color = Compos.Bad)
        CourierButton(
            if (busy) "…" else confirmLabel, onSend, Modifier.fillMaxWidth(), CourierBtn.Green, large = true,
            enabled = acknowledged && acknowledgeOnTap && !busy, testTag = "ld_confirm",
        )
        TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text(localize(lang, "Close", "Fermer", "إغلاق")) }
    }
}

private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
