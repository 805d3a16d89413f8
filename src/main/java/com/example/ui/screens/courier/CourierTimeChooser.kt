/*
 * Chooses a date and time for a long-distance offer: the chosen time, moved by an hour or a day
 * either way. A departure cannot be moved before now; the bounds beyond that are LdTimes.validate's.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun CourierTimeChooser(
    label: String,
    valueMs: Long,
    nowMs: Long,
    lang: String,
    testTag: String,
    departure: Boolean,
    onChange: (Long) -> Unit,
) {
    val hour = 3_600_000L
    val shown = SimpleDateFormat("EEE dd/MM HH:mm", Locale(lang)).format(Date(valueMs))
    Column(Modifier.testTag(testTag)) {
        Text(label, fontWeight = FontWeight.Bold)
        Text(shown, modifier = Modifier.testTag(testTag + "_value"))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(-24 * hour to "−24 h", -hour to "−1 h", hour to "+1 h", 24 * hour to "+24 h").forEach { (step, text) ->
                val next = valueMs + step
                OutlinedButton(
                    onClick = { onChange(next) },
                    enabled = !departure || next >= nowMs,
                    modifier = Modifier.testTag(testTag + "_" + step / hour),
                ) { Text(text) }
            }
        }
    }
}
