/*
 * Pairs a title with body text; equality compares both strings.
 */
package com.example.ui.screens.sender

data class TrackBanner(val title: String, val text: String)
