/*
 * Plain values the JOBS tab draws from, gathered by the hub in one composition.
 */
package com.example.ui.screens.courier

import com.example.data.model.LongDistance
import com.example.data.model.VehicleType

data class CoursesTabModel(
    val lang: String,
    val approvedVehicle: VehicleType,
    val areaRadiusKm: Double,
    val online: Boolean,
    val cityBusy: Boolean,
    val ldBusy: Boolean,
    val blockedLine: String?,
    val acceptError: String?,
    val ldOnTerritory: Boolean,
    val ldBlock: LongDistance.CourierBlock?,
    val pushPaused: Boolean,
)
