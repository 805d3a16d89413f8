/*
 * Commission text table consulted by Translations.get. No key in the app asks for it yet: the
 * commission card (BalanceDueCard) writes its own texts, so the table is empty.
 */
package com.example.ui.components

object CommissionTexts {
    val dict: Map<String, Map<String, String>> = emptyMap()
}
