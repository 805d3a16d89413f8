/*
 * Lists the parcel kinds. Each kind carries an id, display keys, a weight-bracket text and the
 * smallest and largest vehicle it may ride in. Unless an entry overrides them, these limits are
 * SCOOTER and PICKUP. FRAGILE is a variant flagged isFragile: sizeType folds it into SMALL_PARCEL
 * for size-based rules, and selectable leaves it out. fromId looks entries up by id string.
 */
package com.example.data.model

enum class ParcelType(
    val id: String,
    val emoji: String,
    val labelKey: String,
    val handlingKey: String,
    val weightBracket: String,
    val minVehicle: VehicleType = VehicleType.SCOOTER,
    val maxVehicle: VehicleType = VehicleType.PICKUP,
    val isFragile: Boolean = false
) {
    ENVELOPE("ENVELOPE", "\u2709\ufe0f", "parcel_envelope", "handling_envelope", "<1kg"),
    SMALL_PARCEL("SMALL_PARCEL", "\ud83d\udecd\ufe0f", "parcel_small", "handling_small", "1-5kg", maxVehicle = VehicleType.CAR),
    PIZZA("PIZZA", "\ud83c\udf55", "parcel_pizza", "handling_pizza", "1-5kg", maxVehicle = VehicleType.CAR),
    BIG_PIZZA("BIG_PIZZA", "\ud83c\udf55", "parcel_big_pizza", "handling_big_pizza", "1-5kg", maxVehicle = VehicleType.CAR),
    FOOD_BOX("FOOD_BOX", "\ud83c\udf54", "parcel_food_box", "handling_food_box", "1-5kg", maxVehicle = VehicleType.CAR),
    /**
     * Shares SMALL_PARCEL's weight bracket but needs at least a CAR.
     */
    FRAGILE("FRAGILE", "\ud83d\udd14", "parcel_fragile", "handling_fragile", "1-5kg", minVehicle = VehicleType.CAR, isFragile = true),
    BIG("BIG", "\ud83d\udce6", "parcel_big", "handling_big", "5-10kg", minVehicle = VehicleType.CAR),
    HEAVY("HEAVY", "\ud83c\udfcb\ufe0f", "parcel_heavy", "handling_heavy", ">10kg", minVehicle = VehicleType.VAN),
    APPLIANCE("APPLIANCE", "\ud83d\udecb\ufe0f", "parcel_appliance", "handling_appliance", ">10kg", minVehicle = VehicleType.VAN),
    BULK("BULK", "\ud83c\udfd7\ufe0f", "parcel_bulk", "handling_bulk", ">10kg", minVehicle = VehicleType.PICKUP);

    /**
     * This is false for every entry.
     */
    val isPersonTransport: Boolean get() = false

    val sizeType: ParcelType get() = if (this == FRAGILE) SMALL_PARCEL else this

    companion object {
        val DEFAULT = ENVELOPE
        val selectable = entries.filter { it != FRAGILE }
        /**
         * A null or unknown id gives ENVELOPE, so lookups never fail.
         */
        fun fromId(id: String?): ParcelType = entries.firstOrNull { it.id == id } ?: DEFAULT
    }
}
