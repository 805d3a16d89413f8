package com.example.ui.viewmodel

import com.example.api.DeliveryLookup
import com.example.api.DeliveryReportApi

// Looks up one delivery by its id and phone.
suspend fun DeliveryViewModel.deliveryLookup(id: Long, phone: String): DeliveryLookup = DeliveryReportApi.lookup(id, phone)
