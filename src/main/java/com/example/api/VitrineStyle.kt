/*
 * Display settings with defaults; isPages holds only when modeAffichage equals exactly "pages".
 */
package com.example.api

data class VitrineStyle(
    val modeAffichage: String = "tuiles",
    val theme: String = "resto",
    val fond: String = "uni",
    val accroche: String = "",
    val horaires: String = "",
    val couleurs: VitrineColors? = null,
) {
    val isPages get() = modeAffichage == "pages"
}
