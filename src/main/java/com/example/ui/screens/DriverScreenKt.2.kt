/*
 * Provides the state-update helpers and small composables for a courier driver screen:
 * long-distance departure and arrival times, closing an accepted-pay view, and a prompt about
 * background delivery. Changing the departure re-estimates the arrival from the job's road
 * distance. Once the user sets the arrival by hand, a shared touched flag stops that
 * re-estimation. The prompt pieces look up their text in Translations by key and language, and
 * their buttons call BackgroundDelivery.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.example.api.NetworkJob
import com.example.data.model.LdTimes
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierTab
import com.example.util.BackgroundDelivery

/** Sets the departure time and re-estimates the arrival unless the user already picked one. */
private fun onLdDepartureChanged(
    job: NetworkJob,
    ldDeparture: MutableState<Long>,
    ldArrivalTouched: MutableState<Boolean>,
    ldArrival: MutableState<Long>,
    departure: Long
) {
    ldDeparture.value = departure
    // The touched flag is set only by onLdArrivalChanged, so a hand-picked arrival survives any
    // later departure edits.
    if (!ldArrivalTouched.value) {
        // roadKm is passed as null when the job has no longDistance data.
        ldArrival.value = LdTimes.estimateArrival(departure, job.longDistance?.roadKm)
    }
}

private fun onLdArrivalChanged(
    ldArrival: MutableState<Long>,
    ldArrivalTouched: MutableState<Boolean>,
    arrival: Long
) {
    ldArrival.value = arrival
    // Nothing shown here resets this flag, so from now on every departure change leaves the
    // arrival untouched.
    ldArrivalTouched.value = true
}

private fun closeAcceptedPay(
    acceptedPay: MutableState<NetworkJob?>,
    openTab: (CourierTab) -> Unit
) {
    acceptedPay.value = null
    openTab(CourierTab.ACTIVE)
}

private fun dismissBgPrompt(showBgPrompt: MutableState<Boolean>) {
    showBgPrompt.value = false
}

@Composable
private fun bgPromptTitle(lang: String) {
    Text(Translations.get("bg_prompt_title", lang), fontWeight = FontWeight.Bold)
}

@Composable
private fun bgPromptBody(lang: String) {
    Text(Translations.get("bg_prompt_body", lang), style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun bgPromptButton(context: android.content.Context, lang: String) {
    // This button takes no showBgPrompt, so tapping it asks for the battery exemption but leaves
    // the prompt open.
    TextButton(onClick = { BackgroundDelivery.requestBatteryExemption(context) }) {
        Text(
            Translations.get("bg_prompt_enable", lang),
            fontWeight = FontWeight.Bold,
            color = Color(0xFF7E57C2)
        )
    }
}

@Composable
private fun bgPromptActions(
    context: android.content.Context,
    lang: String,
    showBgPrompt: MutableState<Boolean>
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The autostart button is shown only on devices that BackgroundDelivery reports as having
        // aggressive autostart.
        if (BackgroundDelivery.hasAggressiveAutoStart()) {
            TextButton(onClick = { BackgroundDelivery.openAutoStartSettings(context) }) {
                Text(Translations.get("bg_prompt_autostart", lang))
            }
        }
        // This has the same effect as dismissBgPrompt: it hides the prompt without requesting
        // anything.
        TextButton(onClick = { showBgPrompt.value = false }) {
            Text(Translations.get("bg_prompt_later", lang))
        }
    }
}
