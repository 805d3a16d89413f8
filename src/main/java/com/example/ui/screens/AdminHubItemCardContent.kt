/*
 * Renders one AdminHubItem as the body of a card: a header row with the name and a colored online
 * or offline label, a line of identifiers with fallbacks for missing values, and a row of optional
 * details. All text comes from the item given at construction. Invoking the instance inside a
 * composition draws the whole layout each time it recomposes.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.api.AdminHubItem

internal class AdminHubItemCardContent(private val item: AdminHubItem) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight of 1f gives the name all the width the status label leaves, so the
                // label always sits at the right end of the row.
                Text(
                    text = item.name,
                    modifier = Modifier.weight(1f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    )
                // The text and color both follow alive: true shows "EN LIGNE" in green, and false
                // shows "HORS LIGNE" in red.
                Text(
                    text = if (item.alive) "EN LIGNE" else "HORS LIGNE",
                    color = if (item.alive) Color(0xFF2E7D32) else Color(0xFFD32F2F),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    )
            }
            // A null version prints "—" and a null adminState prints "AUTO". For example, restoId
            // 7 with both null gives "ID: 7 • Version: — • État: AUTO".
            Text(
                text = "ID: ${item.restoId} • Version: ${item.version ?: "—"} • État: ${item.adminState ?: "AUTO"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                )
            androidx.compose.foundation.layout.Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A null foodLabel or itemsCount leaves out its text entirely, so the 10dp spacing
                // only falls between details that are shown.
                item.foodLabel?.let {
                    Text(
                        text = "Spécialité: $it",
                        fontSize = 11.sp,
                        )
                }
                item.itemsCount?.let {
                    Text(
                        text = "Plats: $it",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        )
                }
                // The alert text appears only for a positive count, so zero hides it, and 3 gives
                // "3 alerte(s)" in red.
                if (item.alertsCount > 0) {
                    Text(
                        text = "${item.alertsCount} alerte(s)",
                        color = Color(0xFFD32F2F),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        )
                }
            }
        }
    }
}
