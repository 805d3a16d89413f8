/*
 * Bottom bar of the courier workspace: one item per CourierTab, labelled in bar order by the
 * labels triple, with the number of active jobs as a badge on ACTIVE. A tap hands the tab to onTab.
 */
package com.example.ui.components.courier

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
fun CourierTabBar(
    current: CourierTab,
    activeCount: Int,
    labels: Triple<String, String, String>,
    onTab: (CourierTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    NavigationBar(modifier = modifier.testTag("courier_tab_bar")) {
        CourierTab.entries.forEach { t ->
            val label = when (t) {
                CourierTab.JOBS -> labels.first
                CourierTab.ACTIVE -> labels.second
                CourierTab.ACCOUNT -> labels.third
            }
            NavigationBarItem(
                selected = t == current,
                onClick = { onTab(t) },
                modifier = Modifier.testTag("courier_tab_" + t.name.lowercase()),
                label = { Text(label) },
                icon = {
                    val icon = when (t) {
                        CourierTab.JOBS -> Icons.Default.List
                        CourierTab.ACTIVE -> Icons.Default.LocalShipping
                        CourierTab.ACCOUNT -> Icons.Default.AccountCircle
                    }
                    // Only ACTIVE carries a badge, and only while jobs are running.
                    if (t == CourierTab.ACTIVE && activeCount > 0) {
                        BadgedBox(badge = { Badge { Text("$activeCount") } }) { Icon(icon, null) }
                    } else Icon(icon, null)
                },
            )
        }
    }
}
