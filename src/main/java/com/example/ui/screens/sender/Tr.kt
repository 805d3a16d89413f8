/*
 * The sender and food screens' text lookup: the key's text in lang, as Translations.get gives it.
 */
package com.example.ui.screens.sender

import com.example.ui.components.Translations

fun tr(key: String, lang: String): String = Translations.get(key, lang)
