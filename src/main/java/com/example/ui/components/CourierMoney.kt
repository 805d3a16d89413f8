/*
 * An amount of dinars as the courier screens show it: whole dinars with "DA", or "دج" in Arabic.
 */
package com.example.ui.components

import kotlin.math.roundToLong

fun courierMoney(amount: Double, lang: String): String =
    "${amount.roundToLong()} ${if (lang == "ar") "دج" else "DA"}"
