/*
 * Holds a named palette with two colour values kept as strings.
 */
package com.example.ui.screens

data class BrandingPalette(val name: String, val pColor: String, val sColor: String)
