/*
 * Checks which language the app settles on at first start on an Arabic device. A fresh install
 * takes the device language, while prefs left by an earlier build keep their chosen language.
 * languageAfterStart launches the activity, waits for the start-up checks and reads the view
 * model's language on the main thread.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.ui.viewmodel.DeliveryViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The phone speaks Arabic; the app's own default is French. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ar")
class LanguageInitTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun languageAfterStart(): String {
        var lang = ""
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.awaitStartChecks()
            scenario.onActivity { lang = ViewModelProvider(it)[DeliveryViewModel::class.java].language() }
        }
        return lang
    }

    @Test
    fun aFreshInstallTakesThePhoneLanguage() {
        freshInstall()
        assertEquals("ar", languageAfterStart())
    }

    @Test
    fun aReturningUserKeepsTheirLanguage() {
        // A user of an earlier build: a chosen role and language, and no first-run flag yet.
        freshInstall().getSharedPreferences(DeliveryViewModel.PREFS, Context.MODE_PRIVATE).edit()
            .putString("active_role", "SENDER").putString(DeliveryViewModel.KEY_LANGUAGE, "en").commit()
        // The prefs are written with commit, which completes before the activity launches and
        // reads them.
        assertEquals("en", languageAfterStart())
    }
}
