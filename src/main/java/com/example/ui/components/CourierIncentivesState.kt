package com.example.ui.components

// Incentive settings (streak tiers, flash bonus, peak-food windows) combined with the courier's progress for today.
data class CourierIncentivesState(
    val streakEnabled: Boolean = false,
    val todayCount: Int = 0,
    val tier1Count: Int = 5, val tier1BonusDa: Double = 150.0, val tier1Unlocked: Boolean = false,
    val tier2Count: Int = 10, val tier2BonusDa: Double = 400.0, val tier2Unlocked: Boolean = false,
    val nextTarget: Int? = 5, val nextBonusDa: Double = 150.0, val remaining: Int = 5, val earnedTodayDa: Double = 0.0,
    val flashBonusEnabled: Boolean = false,
    val flashAcceptSeconds: Int = 30,
    val flashCommissionDiscountPct: Double = 50.0,
    val peakFoodEnabled: Boolean = false,
    val peakFoodActive: Boolean = false,
    val peakFoodWindows: String = "",
    val peakFoodCommissionDiscountPct: Double = 100.0
)
