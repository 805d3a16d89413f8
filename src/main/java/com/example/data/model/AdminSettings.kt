/*
 * The single row (id 1) of pricing and branding settings (table admin_settings).
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The default id 1 is the only row the DAO reads, so each REPLACE insert overwrites that row, and
 * any field not given takes its default, such as basePrice 150.0.
 */
@Entity(tableName = "admin_settings")
data class AdminSettings(
    @PrimaryKey val id: Int = 1,
    val basePrice: Double = 150.0,
    val pricePerKm: Double = 50.0,
    val includedKm: Double = 0.0,
    val areaRadiusKm: Double = 15.0,
    val multiplierUnder1kg: Double = 1.0,
    val multiplier1to5kg: Double = 1.2,
    val multiplier5to10kg: Double = 1.5,
    val multiplierOver10kg: Double = 2.0,
    val brandName: String = "Delivro",
    val primaryColorHex: String = "#6750A4",
    val secondaryColorHex: String = "#21005D",
    val adminPin: String = ""
)
