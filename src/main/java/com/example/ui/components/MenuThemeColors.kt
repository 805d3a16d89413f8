/*
 * Groups seven Compose colours in one value; the menu's presets and resolveMenuTheme build them.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color

data class MenuThemeColors(
    val fond: Color, val carte: Color,
    val encre: Color, val douce: Color,
    val bord: Color,
    val accent: Color, val accentEncre: Color
)
