/*
 * Registers the sender's phone for push under the SENDER role, only after
 * PairingManager.ensureAndAwait has returned.
 */
package com.example.ui.viewmodel

import android.app.Application

// Compte assuré avant l'enregistrement push de l'envoyeur.
internal class SaveSenderProfileAction(
    private val phone: String,
    private val viewModel: DeliveryViewModel,
    private val lang: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        com.example.pairing.PairingManager.ensureAndAwait(phone, "SENDER")
        // The application context comes from the view model, and lang is passed unchanged.
        com.example.push.PushRegistrar.register(viewModel.getApplication<Application>(), "SENDER", phone, lang = lang)
    }
}
