package com.example.ui.viewmodel

import android.app.Application

import com.example.ui.util.describePosition

/** Text description of a position. */
suspend fun DeliveryViewModel.describeCurrentPosition(la: Double, ln: Double): String? =
    getApplication<Application>().describePosition(la, ln)
