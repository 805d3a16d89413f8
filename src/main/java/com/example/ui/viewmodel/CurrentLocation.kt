package com.example.ui.viewmodel

import android.app.Application

import com.example.ui.util.currentLatLng

/** Current position of the device. */
suspend fun DeliveryViewModel.currentLocation(): Pair<Double, Double>? =
    getApplication<Application>().currentLatLng()
