/*
 * Decides whether the late referral screen shows, and turns server answers into display text
 * through Translations lookups by key and language. A posted success message keeps the screen up
 * until it is closed, even after the offer has ended.
 */
package com.example.ui.components

import com.example.api.CourierJobsApi
import com.example.api.ReferralAnswer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Logique du code de parrainage tardif : décision d'affichage et textes de résultat.
 */
object ReferralLate {

    /**
     * DÉCISION D'AFFICHAGE.
     * - Un message de succès est posé : l'écran reste visible tant qu'il n'est pas fermé.
     * - Sinon : visible seulement si l'offre de parrainage tardif est encore ouverte.
     */
    fun shows(info: CourierJobsApi.VerifyInfo?, state: ReferralLateState, nowMs: Long): Boolean =
        if (state.doneMessage != null) !state.closed
        else info != null && info.offersLateReferral(nowMs)

    /** Horodatage en millisecondes → JJ/MM/AAAA pour l'affichage, en heure GMT+01:00. */
    fun day(ms: Long): String {
        val fmt = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        fmt.timeZone = TimeZone.getTimeZone("GMT+01:00")
        return fmt.format(Date(ms))
    }

    /**
     * Cases are tried in order, and the amount is truncated first. With a referrer name and
     * credited, 499.9 shows 499 in the received text. With 0.7 the amount becomes 0, so it falls
     * through to the name-only text.
     */
    fun successText(a: ReferralAnswer.Accepted, lang: String, amount: Double): String = when {
        a.referrerName != null && amount.toInt() > 0 && a.credited ->
            String.format(Translations.get("referral_ok_credited", lang), a.referrerName, amount.toInt())
        a.referrerName != null && amount.toInt() > 0 ->
            String.format(Translations.get("referral_ok_pending", lang), a.referrerName, amount.toInt())
        a.referrerName != null -> String.format(Translations.get("referral_ok_plain", lang), a.referrerName)
        a.message != null -> a.message
        else -> Translations.get("referral_ok_generic", lang)
    }

    /**
     * Accepted yields an empty string, so a success gives no error text. Refused prefers the
     * server's detail over the generic refusal.
     */
    fun errorText(a: ReferralAnswer, lang: String): String = when (a) {
        is ReferralAnswer.Refused -> a.detail ?: Translations.get("referral_err_refused", lang)
        ReferralAnswer.Unsupported -> Translations.get("referral_err_unsupported", lang)
        ReferralAnswer.NoAnswer -> Translations.get("referral_err_network", lang)
        is ReferralAnswer.Accepted -> ""
    }
}
