/*
 * Holds fixed colors and sp text sizes for the sender screens. Green, Amber and Red alias
 * Compos.Ok, Warn and Bad, so they follow the theme palette.
 */
package com.example.ui.screens.sender

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.example.ui.theme.Compos

internal object Sx {
    val Orange = Color(0xFFF8B14F); val OrangeSoft = Color(0xFFFFF3DD)
    val OrangeInk = Color(0xFF8A4B00); val Green = Compos.Ok; val GreenSoft = Color(0xFFE7F5EC)
    val Amber = Compos.Warn; val AmberSoft = Color(0xFFFFF4E0)
    val Red = Compos.Bad; val RedSoft = Color(0xFFFDECEA)
    val Blue = Color(0xFF1D4ED8); val BlueSoft = Color(0xFFE8EEFF)
    val WhatsApp = Color(0xFF1B8A4B); val Body = 16.sp; val Small = 14.sp
    val Title = 20.sp; val Big = 28.sp
}
