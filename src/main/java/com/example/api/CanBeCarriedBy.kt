package com.example.api

import com.example.data.model.LongDistance
import com.example.data.model.ParcelType
import com.example.data.model.VehicleType

/**
 * Whether [vehicle] may take [job]: its capacity lies between the parcel type's smallest and
 * largest vehicle, and a long-distance job needs at least [LongDistance.MIN_VEHICLE].
 */
fun canBeCarriedBy(job: NetworkJob, vehicle: VehicleType): Boolean {
    val type = ParcelType.fromId(job.parcelType)
    if (vehicle.capacity < type.minVehicle.capacity || vehicle.capacity > type.maxVehicle.capacity) return false
    return !job.isLongDistance || vehicle.capacity >= LongDistance.MIN_VEHICLE.capacity
}
