/*
 * Checks that Translations.get answers in English for keys from the later tables when the
 * language, plain or regional, has no entry of its own.
 */
package com.example.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslationsTest {
    @Test
    fun laterTablesAnswerInEnglishForAnUnknownLanguage() {
        assertEquals("Long-distance trip booked", Translations.get("ld_booked_title", "de"))
        // The pause table is reached only through TranslationsExtra.lookup.
        assertEquals("Deliveries temporarily paused", Translations.get("p173_title", "fr-FR"))
    }
}
