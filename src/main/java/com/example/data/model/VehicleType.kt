/*
 * The vehicles a courier can drive, from the smallest to the largest. capacity orders them, so a
 * vehicle can carry what any smaller one can. id is what the server and the local rows store.
 */
package com.example.data.model

enum class VehicleType(val id: String, val labelKey: String, val capacity: Int) {
    SCOOTER("SCOOTER", "vehicle_scooter", 1),
    CAR("CAR", "vehicle_car", 2),
    VAN("VAN", "vehicle_van", 3),
    PICKUP("PICKUP", "vehicle_pickup", 4);

    companion object {
        val DEFAULT = SCOOTER

        /** A null or unknown id gives DEFAULT. */
        fun fromId(id: String?): VehicleType = entries.firstOrNull { it.id == id } ?: DEFAULT
    }
}
