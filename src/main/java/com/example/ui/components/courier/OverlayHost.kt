/*
 * Holds the overlays drawn above the courier tabs. The hub provides one host through
 * LocalOverlayHost and draws its entries, in list order, on top of the tabs and the bar.
 */
package com.example.ui.components.courier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.staticCompositionLocalOf

class OverlayHost {
    /** One overlay; render draws it. */
    class Entry(private val content: @Composable () -> Unit) {
        @Composable
        fun render() = content()
    }

    // A snapshot list, so the hub recomposes when an entry comes or goes.
    val entries: MutableList<Entry> = mutableStateListOf()
}

val LocalOverlayHost = staticCompositionLocalOf { OverlayHost() }
