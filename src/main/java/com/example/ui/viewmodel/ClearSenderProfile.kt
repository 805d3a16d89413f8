package com.example.ui.viewmodel

import com.example.pairing.PairingManager

// Unpairs this device.
suspend fun DeliveryViewModel.clearSenderProfile() { PairingManager.unpair() }
