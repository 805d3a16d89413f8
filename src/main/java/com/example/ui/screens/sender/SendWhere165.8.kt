/*
 * Provides a place-search dropdown and a vehicle choice model for the sender screens.
 * PlaceResultsFor turns the query into a search result list, renders each result as a tappable
 * row, and reports the chosen label and coordinates through onPick. VehicleOption holds one
 * selectable vehicle entry's fields.
 */
package com.example.ui.screens.sender

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.ui.util.PlaceResult
import com.example.ui.util.searchPlaces
import kotlinx.coroutines.delay

// Draws a query's place results as a bordered list of tappable rows. The search runs
// after a 400 ms pause, and only once the trimmed query has at least 3 characters.
@Composable
private fun PlaceResultsFor(query: String, onPick: (String, Double, Double) -> Unit, tagPrefix: String) {
    // The context is read during composition so the effect coroutine can pass it to searchPlaces.
    val ctx: Context = LocalContext.current
    var results by remember { mutableStateOf<List<PlaceResult>>(emptyList()) }
    // Keying on query restarts the effect on each change and cancels any pending delay, so a fast
    // typist triggers only the last search.
    LaunchedEffect(query) {
        // Short input clears the list at once, e.g. " ab " trims to 2 characters, so stale rows
        // vanish.
        if (query.trim().length < 3) { results = emptyList() }
        else { delay(400); results = searchPlaces(ctx, query.trim()) }
    }
    // Returning early skips the bordered container entirely when there is nothing to show.
    if (results.isEmpty()) return
    // Clip and border share sxShape so the background and outline follow the same corners.
    Column(Modifier.fillMaxWidth().clip(sxShape).background(MaterialTheme.colorScheme.surface)
        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, sxShape).testTag(tagPrefix + "s")) {
        // Indexes build test tags, e.g. prefix "from" gives "froms" for the list and "from_0" for
        // the first row.
        results.forEachIndexed { i, r ->
            Row(Modifier.fillMaxWidth().heightIn(min = 58.dp)
                .clickable(role = Role.Button) { onPick(r.label, r.lat, r.lon) }
                .padding(horizontal = 14.dp, vertical = 8.dp).testTag(tagPrefix + "_" + i),
                verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Place, null, Modifier.size(24.dp), tint = Sx.orange)
                Spacer(Modifier.width(12.dp))
                Text(r.label, fontSize = Sx.body, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // Dividers go only between rows: with 3 results, after indexes 0 and 1.
            if (i < results.lastIndex) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * Price is kept as text and recommended is a plain flag carried with each option.
 */
data class VehicleOption(val key: String, val title: String, val sub: String, val price: String, val recommended: Boolean)
