/*
 * Holds fixed colors and sp text sizes for the sender screens. green, amber and red alias
 * Compos.Ok, Warn and Bad, so they follow the theme palette.
 */
package com.example.ui.screens.sender

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.example.ui.theme.Compos

internal object Sx {
    val orange = Color(0xFFF8B14F); val orangeSoft = Color(0xFFFFF3DD)
    val orangeInk = Color(0xFF8A4B00); val green = Compos.Ok; val greenSoft = Color(0xFFE7F5EC)
    val amber = Compos.Warn; val amberSoft = Color(0xFFFFF4E0)
    val red = Compos.Bad; val redSoft = Color(0xFFFDECEA)
    val blue = Color(0xFF1D4ED8); val blueSoft = Color(0xFFE8EEFF)
    val whatsApp = Color(0xFF1B8A4B); val body = 16.sp; val small = 14.sp
    val title = 20.sp; val big = 28.sp; val gray600 = Color(0xFF4B5563)
}
