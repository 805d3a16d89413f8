/*
 * Confirms a job the courier has just won: the route and price, then the platform's commission and
 * what the courier keeps. One OK button dismisses it.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.NetworkJob

/**
 * Shows a dialog for a job the courier has won, built from the translated offer_won texts. Closing
 * it by the OK button or from outside calls the same onDismiss.
 */
@Composable
fun AcceptedJobDialog(job: NetworkJob, lang: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("accepted_job_dialog"),
        confirmButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("accepted_job_ok")) { Text("OK") }
        },
        title = { Text(Translations.get("offer_won_title", lang), fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // toInt cuts the price to whole dinars before it fills the body template, so a
                // price of 1499.9 shows as 1499 here. The commission lines below round through
                // courierMoney instead, so the same price gives 1500 there.
                Text(fmt(Translations.get("offer_won_body", lang), job.pickup, job.dropoff, job.price.toInt()))
                // A job without a commission shows only the body line, with no commission or net
                // lines.
                job.commission?.let { c ->
                    Text(localize(lang, "Commission", "Commission", "العمولة") + " : " + courierMoney(c.amount, lang))
                    Text(
                        localize(lang, "You keep", "Vous gardez", "صافي ربحك") + " : " + courierMoney(c.netOf(job.price), lang),
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        },
    )
}

/**
 * Any language other than fr or ar, an empty one included, falls back to English.
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
