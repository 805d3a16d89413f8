/*
 * Tracking-share text table consulted by Translations.get. No key in the app asks for it yet: the
 * recipient messages (LdShare) write their own texts, so the table is empty.
 */
package com.example.ui.components

object TrackShareTexts {
    val dict: Map<String, Map<String, String>> = emptyMap()
}
