/*
 * The icons the courier buttons use, named by what they stand for.
 */
package com.example.ui.components.courier

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Phone
import androidx.compose.ui.graphics.vector.ImageVector

object CourierIcons {
    val phone: ImageVector get() = Icons.Default.Phone
    val message: ImageVector get() = Icons.Default.Chat
}
