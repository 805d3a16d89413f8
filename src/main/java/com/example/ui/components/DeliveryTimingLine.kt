/*
 * Builds a localized one-line timing message for an order and shows it in a tinted card.
 * timingText picks a translation template by status and fills it from the timing data.
 * DeliveryTimingLine calls it first and draws nothing when it returns null. It then uses one tint
 * for late deliveries and another for everything else.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.DeliveryViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Localized timing line for a delivered or in-transit order, or null if there is nothing to show. */
fun timingText(lang: String, status: String, t: DeliveryViewModel.DeliveryTiming?): String? {
    if (t == null) return null
    return when {
        // Delivered orders need both actual and estimated minutes, passed to the template in that
        // order, for example 32 then 25.
        status == "DELIVERED" && t.deliveryMinutes != null && t.etaMinutes != null ->
            String.format(Translations.get("timing_delivered", lang), t.deliveryMinutes, t.etaMinutes)
        // In-transit orders need a positive expected time, shown as 24-hour HH:mm in the French
        // locale, followed by the estimated minutes.
        status == "IN_TRANSIT" && t.expectedAtMs > 0 && t.etaMinutes != null ->
            String.format(Translations.get("eta_expected", lang), SimpleDateFormat("HH:mm", Locale.FRANCE).format(Date(t.expectedAtMs)), t.etaMinutes)
        else -> null
    }
}

@Composable
fun DeliveryTimingLine(lang: String, status: String, timing: DeliveryViewModel.DeliveryTiming?, modifier: Modifier = Modifier) {
    val text = timingText(lang, status, timing) ?: return
    // Only delivered orders can count as late, so an in-transit line always gets the other tint.
    val late = status == "DELIVERED" && timing?.timing == "late"
    val tint = if (late) Color(0xFFB45309) else Color(0xFF15803D)
    Surface(modifier = modifier.fillMaxWidth().testTag("delivery_timing"), color = tint.copy(alpha = 0.1f), shape = RoundedCornerShape(10.dp)) {
        Text(text, color = tint, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp))
    }
}
