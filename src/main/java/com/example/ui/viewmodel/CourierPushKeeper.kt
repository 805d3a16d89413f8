/*
 * Keeps the push side in step with the courier registered on this device. The busy flag follows
 * BusyKeeperPredicate (an assigned or in-transit job) through BusyKeeperCollector. The courier's
 * row decides the rest: a phone seen for the first time is registered for push and paired under
 * the COURIER role, and each change of status is reported (PushRegistrar.setOnline) and starts or
 * stops the online service.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.example.pairing.PairingManager
import com.example.push.OnlineService
import com.example.push.PushRegistrar
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

internal fun DeliveryViewModel.keepCourierPush() {
    val app = getApplication<Application>()
    val busy = BusyKeeperPredicate()
    viewModelScope.launch {
        combine(allRequests, privacySettings) { reqs, ps -> busy(reqs, ps) }.collect(BusyKeeperCollector(this@keepCourierPush))
    }
    viewModelScope.launch {
        var registered: String? = null
        combine(allDrivers, privacySettings) { drivers, ps -> drivers.firstOrNull { it.id == ps.registeredCourierId } }
            .filterNotNull()
            .distinctUntilChanged { a, b -> a.phone == b.phone && a.status == b.status }
            .collect { driver ->
                if (driver.phone != registered) {
                    registered = driver.phone
                    PushRegistrar.register(app, "COURIER", driver.phone, lang = language())
                    PairingManager.ensure(driver.phone, "COURIER")
                }
                val online = driver.status == "ONLINE"
                // The flag is stored before the report goes out, so the service started next finds it.
                runCatching { PushRegistrar.setOnline(app, online) }
                OnlineService.sync(app, online)
            }
    }
}
