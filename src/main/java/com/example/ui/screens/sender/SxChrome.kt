/*
 * Carries the unread count, initials, language and two click callbacks.
 */
package com.example.ui.screens.sender

class SxChrome(
    val unread: Int,
    val initials: String,
    val onBell: () -> Unit,
    val onAccount: () -> Unit,
    val lang: String,
)
