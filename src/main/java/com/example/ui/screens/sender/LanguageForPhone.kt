/*
 * Maps the phone's locale language to one of the app's languages.
 */
package com.example.ui.screens.sender

import java.util.Locale

/**
 * "fr" and "ar" (in any case, with or without a region such as "fr-DZ" or "ar_DZ") keep their
 * language; every other language gets "en", the one Translations falls back to.
 */
fun languageForPhone(phoneLanguage: String): String =
    when (phoneLanguage.lowercase(Locale.ROOT).substringBefore('-').substringBefore('_')) {
        "fr" -> "fr"
        "ar" -> "ar"
        else -> "en"
    }
