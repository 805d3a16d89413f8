/*
 * Draws a rounded, outlined text field for a place query, with a one-line ellipsized placeholder
 * and a clear button. The caller owns the text and receives every change through onValue.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The field is stateless: it always shows the value passed in, so typing only appears if the
 * caller stores what onValue reports.
 */
@Composable
private fun PlaceSearchField(
    value: String,
    onValue: (String) -> Unit,
    focused: Boolean,
    placeholder: String,
    modifier: Modifier = Modifier,
    quiet: Boolean = false
) {
    val shape = RoundedCornerShape(24.dp)
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = modifier,
        placeholder = {
            Text(text = placeholder, fontSize = Sx.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        trailingIcon = {
            // Clear button, shown only while there is text to clear
            if (value.isNotEmpty()) {
                // Clearing sends an empty string through the same onValue path as typing, so the
                // caller's update also hides this button.
                IconButton(onClick = { onValue("") }, modifier = Modifier.size(48.dp)) {
                    Text(text = "✕", color = Ink3, style = type.heading.compact)
                }
            }
        },
        shape = shape
    )
}
