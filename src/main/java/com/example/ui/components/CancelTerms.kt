/*
 * Builds the localized warning lines shown before a cancellation and the blocked-until line, from
 * a CancelQuote and its Strikes. cancelWarningLines emits one cost line, then appends strikeLine's
 * text when the cancellation counts.
 */
package com.example.ui.components

import com.example.data.model.CancelQuote
import com.example.data.model.Strikes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns a server cancel quote into short bullet lines: the fee or free-cancel window,
 * followed by the strike line when the cancellation counts.
 */
fun cancelWarningLines(
    lang: String,
    quote: CancelQuote?,
    nowMs: Long
): List<String> {
    // A missing quote or a refused one yields a single line and skips cost and strike lines.
    if (quote == null) return listOf(Translations.get("cancel_offline", lang))
    if (!quote.allowed) return listOf(Translations.get("cancel_not_allowed", lang))
    val lines = mutableListOf<String>()
    val left = quote.secondsFreeLeft(nowMs)
    // A fee takes precedence over any remaining free window.
    when {
        quote.fee > 0 -> lines.add(String.format(Translations.get("cancel_fee_now", lang), quote.fee.toInt()))
        left > 0 -> {
            // Remaining seconds split into minutes and seconds: 125 gives 2 and 5.
            lines.add(String.format(Translations.get("cancel_free_left", lang), left / 60, left % 60))
        }
        else -> lines.add(Translations.get("cancel_free_now", lang))
    }
    if (quote.counts) {
        val strike = strikeLine(lang, quote.strikes)
        if (strike != null) lines.add(strike)
    }
    return lines
}

/** Strike count line for the next cancellation — null when there is no strike limit. */
fun strikeLine(lang: String, s: Strikes?): String? {
    if (s == null || s.limit <= 0) return null
    // The line describes the upcoming cancellation, so count 2 with limit 3 reads as 3 of 3.
    val used = s.count + 1
    return when {
        // The block warning needs both nextBlocks and a positive blockHours; otherwise the plain
        // count line is used.
        s.nextBlocks && s.blockHours > 0 ->
            String.format(Translations.get("strike_last", lang), used, s.limit, s.periodDays, s.blockHours)
        else -> String.format(Translations.get("strike_count", lang), used, s.limit, s.periodDays)
    }
}

/** Line telling until when the account is blocked — null when not blocked. */
fun blockedLine(lang: String, s: Strikes?): String? {
    if (s == null || !s.blocked) return null
    // A new formatter is built on each call and prints in the device's default time zone.
    val f = SimpleDateFormat("dd/MM HH:mm", Locale.FRANCE)
    return String.format(Translations.get("blocked_until", lang), f.format(Date(s.blockedUntilMs)))
}
