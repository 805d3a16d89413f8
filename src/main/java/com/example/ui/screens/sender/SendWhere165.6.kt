/*
 * Draws two pieces for choosing a place: a card for a place already picked and a field for
 * searching one. The card lays out a coloured dot, a text column and a change button in one row,
 * and passes button clicks straight to the caller's onChange without holding any state. The search
 * field is controlled: it shows the value it is given and reports each edit through onValue, so
 * the caller must store the new text and pass it back for typing to appear. Test tags come from
 * the caller, and the card builds its button's tag from its own.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/* Card showing a chosen spot: coloured dot, label, title, optional subtitle and a change button. */
@Composable
private fun SpotCard(
    label: String,
    dot: Color,
    bg: Color,
    title: String,
    sub: String?,
    change: String,
    onChange: () -> Unit,
    tag: String,
) {
    // Clipping before the background makes the fill follow the shape's corners. The border reuses
    // the dot colour at 30% alpha, so a red dot gets a faint red outline.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SxShape)
            .background(bg)
            .border(1.dp, dot.copy(alpha = 0.3f), SxShape)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .testTag(tag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(12.dp).clip(CircleShape).background(dot),
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text the width left over after the 12dp dot, the 12dp gap and the
        // button, so a long title is cut with an ellipsis instead of pushing the button out of the
        // row.
        Column(modifier = Modifier.weight(1f)) {
            SxLabel(label)
            Text(
                title,
                fontSize = Sx.title,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            // A null, empty or whitespace-only subtitle is skipped, so no blank line takes up
            // space under the title.
            if (!sub.isNullOrBlank()) {
                Text(
                    sub,
                    fontSize = Sx.small,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        TextButton(
            onClick = onChange,
            modifier = Modifier.heightIn(min = 48.dp).testTag("${tag}_change"),
        ) {
            Text(change, fontSize = Sx.body, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/* Single-line search field for a place. */
@Composable
fun PlaceSearchField(
    value: String,
    onValue: (String) -> Unit,
    placeholder: String,
    tag: String,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge,
        placeholder = { PlaceSearchFieldPlaceholder(placeholder) },
        leadingIcon = {
            Icon(SxGlyph.Where, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        },
        trailingIcon = { PlaceSearchFieldTrailing(value, onValue) },
        shape = sxShapeSmall,
        modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag(tag),
    )
}
