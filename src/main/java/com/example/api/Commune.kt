/*
 * Holds a commune's French name, an optional Arabic name, a daira and coordinates; name("ar") with
 * a blank ar returns fr.
 */
package com.example.api

data class Commune(
    val fr: String,
    val ar: String? = null,
    val daira: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val sure: Boolean = true,
) {
    /** Le nom à afficher selon la langue UI ; toujours le français en repli. */
    fun name(lang: String): String = if (lang == "ar" && !ar.isNullOrBlank()) ar else fr
}
