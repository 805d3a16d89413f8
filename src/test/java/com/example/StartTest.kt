/*
 * Starts MainActivity from a fresh install and checks two start-up outcomes. First, the active
 * role defaults to COURIER and the app opens on courier signup. Second, a backend reporting a
 * newer build makes the app offer it until the user puts it off. The update test starts its own
 * Backend and sets ApiConfig.base before launch, then stops it in finally even when an assertion
 * fails.
 */
package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import backend.Backend
import com.example.api.ApiConfig
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theAppOpensInTheCourierRole() {
        freshInstall()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.awaitStartChecks()
            scenario.onActivity { activity ->
                val vm = ViewModelProvider(activity)[DeliveryViewModel::class.java]
                // Read on the main thread after the start-up checks have run, so the role reflects
                // the stored settings.
                assertEquals("COURIER", vm.activeRole.value)
            }
            // The courier workspace opens on the signup of a courier this device does not know yet.
            compose.waitUntil(10_000) { compose.onAllNodesWithTag("signup_phone_input").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun aNewerBuildIsOfferedAndCanBePutOff() {
        freshInstall()
        val backend = Backend.start()
        backend.state.latestVersion = 99
        backend.state.latestVersionName = "9.9"
        ApiConfig.base = backend.url()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.awaitStartChecks()
                // The offer text is looked up in whichever language the app chose, so the language
                // read from the view model replaces the en default before the text is formatted.
                var lang = "en"
                scenario.onActivity { lang = ViewModelProvider(it)[DeliveryViewModel::class.java].language() }
                val offer = String.format(Translations.get("update_available", lang), "9.9")
                compose.waitUntil(10_000) { compose.onAllNodesWithText(offer).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText(Translations.get("update_later", lang)).performClick()
                // After the later button is tapped, the offer text must disappear within 10 s.
                compose.waitUntil(10_000) { compose.onAllNodesWithText(offer).fetchSemanticsNodes().isEmpty() }
            }
        } finally {
            backend.stop()
        }
    }
}
