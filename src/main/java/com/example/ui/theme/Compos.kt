/*
 * Defines fixed brand colors and two hex strings that mark an unbranded setup. isDefault compares
 * a branding hex against both strings without regard to case, so "#4338ca" also counts as default.
 * Ok, Warn and Bad are also reused by the sender palette and the scheme's error slot.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Compos brand palette.
object Compos {
    val Ink = Color(0xFF111827)

    val InkSoft = Color(0xFFC9D0DE)

    val Primary = Color(0xFF4338CA)

    val PrimaryStrong = Color(0xFF3730A3)

    val PrimarySoft = Color(0xFFE0E7FF)

    val Background = Color(0xFFF4F5F9)

    val Text = Color(0xFF1F2430)

    val Muted = Color(0xFF5B6474)

    val Line = Color(0xFFE3E6EE)

    val Ok = Color(0xFF15803D)

    val Warn = Color(0xFFB45309)

    val Bad = Color(0xFFB42318)

    /**
     * Same RGB as Primary, 0xFF4338CA, written without the alpha byte.
     */
    const val DEFAULT_HEX = "#4338CA"

    // Earlier default primary. A branding still carrying either hex is a
    // default, not a deliberate brand.
    const val OLD_DEFAULT_HEX = "#6750A4"

    // True when the branding is the unthemed default: blank, or either default hex.
    fun isDefault(primaryHex: String?): Boolean =
        primaryHex.isNullOrBlank() ||
            primaryHex.equals(DEFAULT_HEX, ignoreCase = true) ||
            primaryHex.equals(OLD_DEFAULT_HEX, ignoreCase = true)
}
