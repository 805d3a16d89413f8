package com.example.ui.viewmodel

// Forgets the saved sender name and phone; the device stays paired.
suspend fun DeliveryViewModel.clearSenderProfile() { senderNameInput.value = ""; senderPhoneInput.value = ""; saveSenderProfile() }
