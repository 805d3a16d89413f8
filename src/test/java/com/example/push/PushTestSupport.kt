package com.example.push

import android.app.Application
import android.os.Looper
import com.example.data.model.DriverProfile
import com.example.data.model.UserPrivacySettings
import com.example.freshInstall
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Polls [done], letting the main looper run between tries (Room and the network answer on their own threads). */
internal fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}

/** A fresh install whose registered courier is [driver], with the app's view model running. */
internal fun courierDevice(driver: DriverProfile): Pair<Application, DeliveryViewModel> {
    val app = freshInstall() as Application
    val vm = DeliveryViewModel(app)
    runBlocking {
        vm.repository.insertDriver(driver)
        vm.repository.updatePrivacySettings(UserPrivacySettings(registeredCourierId = driver.id))
    }
    return app to vm
}
