package com.example.ui.viewmodel

import com.example.api.DeliveryReportApi
import com.example.api.TrackLinkAnswer

/** Retrieves the tracking link for a delivery and phone number. */
internal suspend fun DeliveryViewModel.fetchTrackLink(id: Long, phone: String): TrackLinkAnswer? =
    DeliveryReportApi.trackLink(id, phone)
