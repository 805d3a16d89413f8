/*
 * Picks what the driver area shows for the current user by collecting the language, admin
 * settings, role lock, test flag and refusal state from the view model's flows, so any change to
 * them recomposes the screen. The chosen language sets the layout direction for everything below.
 * Registration is recognised by matching the stored courier id against the drivers list passed in,
 * and signup goes back to the view model through callbacks.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.ui.components.Translations
import com.example.ui.util.RefusalTexts
import com.example.ui.viewmodel.DeliveryViewModel

// Top-level driver screen: shows the courier signup flow until the user is a
// registered courier, then the driver tabs.
@Composable
fun DriverScreen(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    drivers: List<DriverProfile>,
    modifier: Modifier = Modifier,
    onSwitchToSender: () -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val prefs by viewModel.privacySettings.collectAsState()
    val adminSettings by viewModel.adminSettings.collectAsState()
    val lang = prefs.language
    val isRtl = lang == "ar"
    // Only "ar" switches to right-to-left; every other language code, unknown ones included, stays
    // left-to-right.
    val layoutDir = if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr

    // A user the admin locked to the sender role may not deliver, unless it is
    // a test account.
    val lockedRole by viewModel.lockedRole.collectAsState()
    val testAccount by viewModel.testAccount.collectAsState()
    // Example: lockedRole "SENDER" with testAccount false gives false; a null lock or any other
    // role gives true.
    val mayDeliver = testAccount || lockedRole != "SENDER"

    // A courier signup the admin refused, with the admin's reason.
    val refusal by viewModel.registrationRefusal.collectAsState()

    // An id with no matching profile in drivers also yields null, so the signup form stays until
    // the list contains that profile.
    val myDriver = prefs.registeredCourierId?.let { registeredId ->
        drivers.firstOrNull { it.id == registeredId }
    }

    // Both branches inherit this direction, so signup and tabs mirror together for Arabic.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDir) {
        if (myDriver == null) {
            // Not registered yet — show the signup form
            val onRegister = remember(viewModel) {
                { reg: CourierRegistration ->
                    viewModel.registerCourier(
                        phone = reg.phone,
                        name = reg.fullName,
                        vehicleType = reg.vehicleType,
                        referralCode = reg.referralCode
                    )
                }
            }
            // The admin's refusal reason when there is one, else the role message.
            val errorMsg = refusal?.let { RefusalTexts.localized(it, lang) }
                ?: if (!mayDeliver) Translations.get("c_role_expediteur_reg", lang) else null
            // Keyed on viewModel, these lambdas keep their identity across recompositions instead
            // of being rebuilt each time.
            val onDismissRefusal = remember(viewModel) { { viewModel.dismissRegistrationRefusal() } }
            // A refused or role-locked user still sees the form; only the error text differs.
            CourierSignupScreen(
                lang = lang,
                onRegister = onRegister,
                modifier = modifier,
                errorMessage = errorMsg,
                onDismissError = onDismissRefusal
            )
        } else {
            // Registered — show the driver tabs
            DriverTabs(viewModel, requests, myDriver, lang, adminSettings.areaRadiusKm, modifier, onSwitchToSender)
        }
    }
}
