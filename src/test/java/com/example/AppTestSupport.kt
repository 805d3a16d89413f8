package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.example.data.database.DeliveryDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** A fresh install: the database instance outlives a test, so its tables are emptied first. */
internal fun freshInstall(): Context {
    val context = ApplicationProvider.getApplicationContext<Context>()
    runBlocking(Dispatchers.IO) { DeliveryDatabase.getDatabase(context).clearAllTables() }
    return context
}

/** Waits for the start-up checks, which run once the stored settings have been read. */
internal fun ComposeTestRule.awaitStartChecks() {
    val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("delivro_ui", Context.MODE_PRIVATE)
    // Room answers on its own threads, in real time: poll, letting the main looper run between.
    val deadline = System.currentTimeMillis() + 10_000
    while (!prefs.getBoolean("lang_initialised", false)) {
        check(System.currentTimeMillis() < deadline) { "the start-up checks did not run" }
        Thread.sleep(20)
        waitForIdle()
    }
    waitForIdle()
}
