/*
 * Sets the app language from the phone's locale once, on the first run that reaches it, and only
 * when the view model shows no role, registration or accepted terms.
 */
package com.example

import com.example.ui.screens.sender.languageForPhone
import com.example.ui.viewmodel.DeliveryViewModel

import java.util.Locale

/**
 * One-shot language resolution: on a fresh install, the app language is taken
 * from the phone's locale. Later launches leave the choice alone.
 */
internal suspend fun mainActivityLanguageInit(
    activity: MainActivity,
    viewModel: DeliveryViewModel,
) {
    val prefs = activity.getSharedPreferences(DeliveryViewModel.PREFS, android.content.Context.MODE_PRIVATE)
    if (prefs.getBoolean("lang_initialised", false)) return
    // The flag is written before the checks below, so an onboarded user's launch also counts and
    // never gets the language reset later.
    prefs.edit().putBoolean("lang_initialised", true).apply()

    // Only the truly fresh install: no role, no registration, no accepted terms.
    val onboarded = viewModel.isSenderRegistered.value ||
        viewModel.activeRole.value != null
    val legallySettled = viewModel.termsAcceptedVersion.value.toInt() != 0
    val registered = viewModel.privacySettings.value.registeredCourierId != null
    if (onboarded || legallySettled || registered) {
        return
    }

    viewModel.setLanguage(languageForPhone(Locale.getDefault().language))
}
