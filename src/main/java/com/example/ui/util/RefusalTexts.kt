/*
 * Picks the message shown for a server refusal. A pause code always maps to a translated key, and
 * French returns the server's own detail. Other languages rebuild the sentence from the refusal
 * code or from known French openings of the detail, filling in wilaya names and distances
 * formatted by km.
 */
package com.example.ui.util

import com.example.api.ServerRefusal
import com.example.ui.components.Translations
import com.example.ui.components.fmt
import java.util.Locale

/**
 * Traduit un refus structuré du serveur ([ServerRefusal]) dans la langue choisie.
 *
 * En français, le texte du serveur est affiché tel quel. Dans les autres langues, la phrase
 * se construit ici, à partir du `code` du refus ou d'un repère sur le début du texte
 * français, avec les lieux et distances renvoyés par le serveur.
 */
object RefusalTexts {

    fun localized(r: ServerRefusal, lang: String): String {
        val d = r.detail
        // This check comes before the French shortcut, so French users also get the translated
        // pause text instead of the server detail.
        if (r.code == "COURIER_PAUSED") return t(lang, "p173_refusal")
        if (lang == "fr" && d != null) return d
        val from = r.fromWilaya?.name(lang) ?: "?"
        val to = r.toWilaya?.name(lang) ?: "?"
        return when {
            r.code == "SCHEDULE_TOO_SOON" -> t(lang, "fx_plan_err_soon")
            r.code == "SCHEDULE_TOO_FAR"  -> t(lang, "fx_plan_err_far")
            // These prefix matches depend on the server's exact French wording; a detail that
            // matches none falls through to else and is shown in French.
            d != null && d.startsWith("Cet envoi va dans une autre wilaya") ->
                t(lang, "fx_ref_ld_suggested")
            d != null && d.startsWith("Delivro ne livre pas encore d'une wilaya") ->
                fmt(t(lang, "fx_ref_wilaya_closed"), from, to)
            d != null && d.startsWith("Delivro ne livre pas encore à cette distance") &&
                r.distanceKm != null && r.cityMaxKm != null ->
                fmt(t(lang, "fx_ref_too_far"), km(r.distanceKm), km(r.cityMaxKm))
            d != null && d.startsWith("Ce restaurant ne livre pas aussi loin") && r.distanceKm != null ->
                fmt(t(lang, "fx_ref_resto_far"), km(r.distanceKm))
            d == null -> t(lang, "fx_refused_generic")
            else -> d
        }
    }

    private fun t(lang: String, key: String): String = Translations.get(key, lang)

    /**
     * Distances affichées sans décimale morte : « 14 » (pas « 14.0 »), mais « 0.4 » reste
     * tel quel.
     */
    internal fun km(v: Double): String = "%.1f".format(Locale.US, v).removeSuffix(".0")
}
