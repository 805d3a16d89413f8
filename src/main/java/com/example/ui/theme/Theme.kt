/*
 * Builds Material 3 color schemes from the Compos palette and applies one to composed content. A
 * fully specified light scheme is the base. brandColorScheme either returns that base unchanged or
 * copies it with parsed brand colors. MyApplicationTheme picks the light scheme or a sparse dark
 * scheme and wraps the content in MaterialTheme.
 */
package com.example.ui.theme

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every slot is set explicitly, and brandColorScheme copies this scheme. Any slot a brand does not
 * override therefore keeps these values.
 */
val ComposLightScheme = lightColorScheme(
    primary = Compos.Primary,
    onPrimary = Color.White,
    primaryContainer = Compos.PrimarySoft,
    onPrimaryContainer = Color(0xFF1E1B4B),
    inversePrimary = Color(0xFFA5B4FC),
    secondary = Compos.Ink,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE5E7EB),
    onSecondaryContainer = Compos.Ink,
    tertiary = Color(0xFF0E7490),
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFCFFAFE),
    onTertiaryContainer = Color(0xFF164E63),
    background = Compos.Background,
    onBackground = Compos.Text,
    surface = Color.White,
    onSurface = Compos.Text,
    surfaceVariant = Color(0xFFEEF0F6),
    onSurfaceVariant = Compos.Muted,
    surfaceTint = Compos.Primary,
    outline = Color(0xFFC7CCD8),
    outlineVariant = Compos.Line,
    scrim = Color.Black,
    inverseSurface = Compos.Text,
    inverseOnSurface = Compos.Background,
    surfaceBright = Color.White,
    surfaceDim = Color(0xFFDADDE5),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFF8F9FC),
    surfaceContainer = Color(0xFFF1F3F8),
    surfaceContainerHigh = Color(0xFFEBEEF4),
    surfaceContainerHighest = Color(0xFFE5E8EF),
    error = Compos.Bad,
    onError = Color.White,
    errorContainer = Color(0xFFFDECEA),
    onErrorContainer = Color(0xFF7A1A12),
)

// Dark scheme: only the primary, background and surface slots are set; the
// rest keep Material's defaults.
private val ComposDarkScheme = darkColorScheme(
    primary = Color(0xFFA5B4FC),
    onPrimary = Color(0xFF1E1B4B),
    primaryContainer = Compos.PrimaryStrong,
    onPrimaryContainer = Compos.PrimarySoft,
    background = Compos.Ink,
    onBackground = Color(0xFFE5E7EB),
    surface = Color(0xFF1F2937),
    onSurface = Color(0xFFE5E7EB),
)

// Rebuilds the color scheme from branding hex values. The default branding
// keeps the designed light scheme; any other brand derives its containers at
// 15% alpha. A hex that cannot be parsed falls back to the Compos primary / ink.
internal fun brandColorScheme(primaryHex: String?, secondaryHex: String?): ColorScheme {
    // Null, blank or either default hex returns the shared light scheme itself, without copying
    // it.
    if (Compos.isDefault(primaryHex)) return ComposLightScheme
    // The primary is never null here because isDefault already returned for null. An unparseable
    // string throws inside runCatching and falls back to Compos.Primary.
    val primary = runCatching { Color(AndroidColor.parseColor(primaryHex)) }.getOrDefault(Compos.Primary)
    // The secondary is not screened by isDefault, so a null secondaryHex also ends up here and
    // falls back to Ink.
    val secondary = runCatching { Color(AndroidColor.parseColor(secondaryHex)) }.getOrDefault(Compos.Ink)
    // Example: primary "#FF0000" gives red primary, surfaceTint and onPrimaryContainer, and red at
    // alpha 0.15 for primaryContainer. Any alpha parsed from an eight-digit hex is replaced in the
    // container. The result is always based on the light scheme.
    return ComposLightScheme.copy(
        primary = primary,
        primaryContainer = primary.copy(alpha = 0.15f),
        onPrimaryContainer = primary,
        secondary = secondary,
        secondaryContainer = secondary.copy(alpha = 0.15f),
        onSecondaryContainer = secondary,
        surfaceTint = primary,
    )
}


/**
 * dynamicColor defaults to false, so with default arguments a dark system setting still gets the
 * light scheme.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The dark scheme is used only when both flags are set.
    val colorScheme = when {
        darkTheme && dynamicColor -> ComposDarkScheme

        else -> ComposLightScheme
    }

    // Descendants read the chosen scheme through MaterialTheme.colorScheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
