/*
 * Performs the sender sign-up call and acts on its outcome. A Refused result stores the refusal,
 * and for a role conflict it also clears the local sender registration. A Registered result
 * triggers pairing.
 */
package com.example.ui.viewmodel

import com.example.api.CourierReportApi
import com.example.api.RegisterResult
import com.example.pairing.PairingManager

/**
 * Registers the sender with the server. A refusal is recorded, and on a
 * role conflict the sender registration is reset and the server's role
 * noted. A registered sender is then paired.
 */
internal suspend fun DeliveryViewModel.registerSender(ph: String, name: String) {
        // The accepted terms version is only sent when one was accepted.
        val termsVersion = termsAcceptedVersion.value.takeIf { it > 0 }
        // Courier-only fields get a fixed dash or null, and the client type is always SENDER.
        val result = CourierReportApi.register(
            ph, name, vehicleModel = "—", isAdmin = null,
            senderCompliance = null, senderCode = null,
            clientType = "SENDER",
            termsVersion = termsVersion,
            language = language()
        )
        // A result that is neither Refused nor Registered falls through both checks and has no
        // effect.
        if (result is RegisterResult.Refused) {
            registrationRefusal.value = result.refusal
            if (result.refusal.isRoleConflict) {
                resetSenderRegistration()
                // For example, a conflict with isRoleLivreur true resets the sender registration
                // and then notes COURIER; any other conflict notes SENDER.
                noteServerRole(if (result.refusal.isRoleLivreur) "COURIER" else "SENDER")
            }
        }
        // Pairing only for a sender that registered.
        if (result is RegisterResult.Registered) {
            PairingManager.ensure(ph, "SENDER")
        }
    }
