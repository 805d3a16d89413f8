package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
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
                assertEquals("COURIER", vm.activeRole.value)
            }
            // The courier workspace opens on the signup of a courier this device does not know yet.
            compose.waitUntil(10_000) { compose.onAllNodesWithTag("signup_phone_input").fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
