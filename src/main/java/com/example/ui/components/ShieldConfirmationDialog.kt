/*
 * Shows a Material 3 confirmation dialog with a bold title, an optional leading icon, a body
 * message and two buttons. Confirm calls onConfirm, while the cancel button and outside or back
 * dismissal both call onDismissRequest. The dialog stays on screen as long as it is composed, so
 * the caller must stop composing it from within these callbacks. The test tags let UI tests find
 * each button.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reusable confirmation dialog for Shield.
 */
@Composable
fun ShieldConfirmationDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    title: String,
    message: String,
    confirmButtonText: String = "Confirm",
    dismissButtonText: String = "Cancel",
    icon: androidx.compose.ui.graphics.vector.ImageVector? = null,
    iconTint: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.primary,
    confirmButtonColor: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.primary,
    confirmButtonTextColor: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.onPrimary,
    confirmEnabled: Boolean = true,
    confirmButtonTestTag: String = "dialog_confirm_btn",
    dismissButtonTestTag: String = "dialog_dismiss_btn"
) {
    // onDismissRequest is passed to both the dialog and the dismiss button, so callers cannot tell
    // a cancel tap from a tap outside or a back press.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = onConfirm,
                modifier = Modifier.testTag(confirmButtonTestTag),
                enabled = confirmEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = confirmButtonColor,
                    contentColor = confirmButtonTextColor
                )
            ) {
                // When confirmEnabled is false, the button uses the disabled colors from
                // ButtonDefaults, because only the enabled container and content colors are
                // overridden.
                Text(confirmButtonText, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismissRequest,
                modifier = Modifier.testTag(dismissButtonTestTag)
            ) {
                // The dismiss text takes its color from the TextButton defaults, not from
                // confirmButtonTextColor.
                Text(dismissButtonText)
            }
        },
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // With a null icon the Row holds only the title, and spacedBy adds no leading gap.
                if (icon != null) {
                    // Every icon is drawn at a fixed 24dp with the same generic content
                    // description.
                    Icon(
                        icon,
                        contentDescription = "Dialog Icon",
                        modifier = Modifier.size(24.dp),
                        tint = iconTint
                    )
                }
                // The explicit bold weight overrides whatever weight titleMedium defines.
                Text(
                    title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        },
        text = {
            Text(
                text = message,
                lineHeight = 20.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    )
}
