/*
 * Groups seven Compose colours in one value, and its private constructor limits who can build one.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.Color

data class MenuThemeColors private constructor(
    val fond: Color, val carte: Color,
    val encre: Color, val douce: Color,
    val bord: Color,
    val accent: Color, val accentEncre: Color
)
