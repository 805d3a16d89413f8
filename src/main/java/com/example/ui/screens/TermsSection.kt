/*
 * One section of terms text, made of an icon string, a title and a body.
 */
package com.example.ui.screens

internal data class TermsSection(val icon: String, val title: String, val body: String)
