package com.example.ui.screens.sender

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import backend.Backend
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SenderWhereTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend

    @Before fun start() { backend = startBackend() }
    @After fun stop() = backend.stop()

    @Test
    fun pickingBothEndsBySearchGoesPastTheWhereStep() {
        compose.openSender().first.use {
            compose.pickBySearch("send_pickup_input", "send_pickup_result", "Alger Centre", 36.7753, 3.0601)
            compose.pickBySearch("send_dropoff_input", "send_dropoff_result", "Hydra", 36.7431, 3.0244)
            compose.await { !compose.has("send_where_root") }
        }
    }

    @Test
    fun aDropoffInAnotherWilayaShowsTheReachPanelInsteadOfTheCityForm() {
        compose.openSender().first.use {
            compose.pickBySearch("send_pickup_input", "send_pickup_result", "Alger Centre", 36.7753, 3.0601)
            compose.pickBySearch("send_dropoff_input", "send_dropoff_result", "Oran", 35.6971, -0.6308)
            compose.await { compose.has("reach_panel_ld") }
            compose.onNodeWithTag("send_where_root").assertExists()
            compose.onNodeWithTag("send_where_continue").assertDoesNotExist()
        }
    }
}
