/*
 * Seven colour strings, each empty by default; VitrineStyle may hold none.
 */
package com.example.api

data class VitrineColors(
    val fond: String = "", val carte: String = "", val encre: String = "",
    val douce: String = "", val bord: String = "", val accent: String = "",
    val accentEncre: String = "",
)
