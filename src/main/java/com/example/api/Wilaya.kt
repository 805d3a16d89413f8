/*
 * name uses ar only for lang "ar" when ar is non-blank; label pads code, e.g. "05 · ".
 */
package com.example.api

data class Wilaya(val code: Int, val fr: String, val ar: String, val lat: Double? = null, val lng: Double? = null) {
    fun name(lang: String) = if (lang == "ar" && ar.isNotBlank()) ar else fr
    fun label(lang: String) = "%02d · ".format(code) + name(lang)
}
