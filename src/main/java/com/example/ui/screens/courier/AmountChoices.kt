/*
 * One chip per amount of offerAmounts(job); the selected amount is highlighted and a tap reports
 * the amount. Each chip is tagged testTag + "_" + the whole amount.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.api.NetworkJob
import com.example.ui.components.courierMoney

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AmountChoices(job: NetworkJob, lang: String, selected: Double?, onPick: (Double) -> Unit, testTag: String) {
    FlowRow(Modifier.testTag(testTag), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        offerAmounts(job).forEach { a ->
            FilterChip(
                selected = a == selected,
                onClick = { onPick(a) },
                label = { Text(courierMoney(a, lang)) },
                modifier = Modifier.testTag(testTag + "_" + a.toLong()),
            )
        }
    }
}
