/*
 * Holds the rules for long-distance deliveries. A trip qualifies when both region numbers are in
 * 1..99 and differ. The other members decide which parcel types qualify, derive a size class from
 * parcel type and weight, decide whether a courier may take the job, and parse a typed weight.
 * acceptsParcel checks a parcel's sizeType rather than the type itself, so FRAGILE is judged as
 * SMALL_PARCEL.
 */
package com.example.data.model

import com.example.ui.util.asciiDigits

object LongDistance {

    const val OPTION = "LongDistance"

    val PARCEL_TYPES = listOf(
        ParcelType.ENVELOPE,
        ParcelType.SMALL_PARCEL,
        ParcelType.BIG,
        ParcelType.HEAVY,
        ParcelType.APPLIANCE,
        ParcelType.BULK
    )

    val MIN_VEHICLE = VehicleType.CAR

    const val SENDER_STEP = 100

    fun isLongDistance(fromWilaya: Int?, toWilaya: Int?): Boolean {
        if (fromWilaya == null || toWilaya == null) return false
        val range = 1..99
        // A trip within one region is never long-distance: 16 to 16 gives false, while 16 to 31
        // gives true.
        return fromWilaya in range && toWilaya in range && fromWilaya != toWilaya
    }

    fun acceptsParcel(type: ParcelType): Boolean = type.sizeType in PARCEL_TYPES

    fun sizeClass(type: ParcelType, weightKg: Double?): String {
        val order = listOf("S", "M", "L", "XL")
        val fromType = when (type) {
            ParcelType.FRAGILE -> "M"
            ParcelType.BIG -> "M"
            ParcelType.HEAVY -> "L"
            ParcelType.APPLIANCE -> "L"
            ParcelType.BULK -> "XL"
            else -> "S"
        }
        val fromWeight = when {
            weightKg == null || weightKg <= 0.0 -> "S"
            weightKg <= 5.0 -> "S"
            weightKg <= 15.0 -> "M"
            weightKg <= 30.0 -> "L"
            else -> "XL"
        }
        // The larger of the two classes wins. For example, BIG weighing 20 kg gives M from the
        // type and L from the weight, so the result is L.
        return if (order.indexOf(fromWeight) > order.indexOf(fromType)) fromWeight else fromType
    }

    fun courierBlock(certified: Boolean, vehicle: VehicleType): CourierBlock? = when {
        // Certification is checked first, so an uncertified courier gets NOT_CERTIFIED whatever
        // the vehicle.
        !certified -> CourierBlock.NOT_CERTIFIED
        vehicle.capacity < MIN_VEHICLE.capacity -> CourierBlock.VEHICLE
        else -> null
    }

    fun weightKg(input: String): Double? {
        val ascii = input.asciiDigits()
            .replace(',', '.')
            .filter { it.isDigit() || it == '.' || it == '-' }
        val value = ascii.toDoubleOrNull() ?: return null
        // Zero, negative and over-2000 values all give null.
        return if (value in 0.0..2000.0 && value > 0.0) value else null
    }

    enum class CourierBlock { NOT_CERTIFIED, VEHICLE }
}

/** Treats a request as long-distance exactly when its delivery option equals LongDistance.OPTION. */
fun DeliveryRequest.isLongDistance(): Boolean = deliveryOption == LongDistance.OPTION
