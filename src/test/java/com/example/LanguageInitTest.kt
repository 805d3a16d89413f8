package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.ui.viewmodel.DeliveryViewModel
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageInitTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val phoneLocale = Locale.getDefault()

    @After fun restoreLocale() = Locale.setDefault(phoneLocale)

    private fun languageAfterStart(): String {
        Locale.setDefault(Locale("ar"))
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
        assertEquals("en", languageAfterStart())
    }
}
