/*
 * Observable screen state for late referral entry. Each property is Compose state, so a write
 * recomposes its readers, and ReferralLate.shows reads doneMessage and closed.
 */
package com.example.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** État d'écran du code tardif. */
class ReferralLateState {
    var input by mutableStateOf("")
    var busy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var doneMessage by mutableStateOf<String?>(null)
    var closed by mutableStateOf(false)
}
