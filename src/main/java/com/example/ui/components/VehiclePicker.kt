/*
 * Lets the courier choose a vehicle: one selectable row per VehicleType, with its label and the
 * kind of jobs it carries. A tap reports the vehicle through onPick.
 */
package com.example.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.VehicleType

@Composable
fun VehiclePicker(
    selected: VehicleType,
    lang: String,
    onPick: (VehicleType) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        VehicleType.entries.forEach { v ->
            val on = v == selected
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        if (on) 2.dp else 1.dp,
                        if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                        RoundedCornerShape(12.dp),
                    )
                    .clickable { onPick(v) }
                    .padding(horizontal = 8.dp, vertical = 6.dp)
                    .testTag("vehicle_" + v.id),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = on, onClick = { onPick(v) })
                Column {
                    Text(Translations.get(v.labelKey, lang), fontWeight = FontWeight.Bold)
                    Text(
                        Translations.get(v.labelKey + "_hint", lang),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
