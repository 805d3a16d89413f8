/*
 * Validates the typed coupon with the server and writes the outcome into the shared coupon states:
 * a valid answer applies the code and discount, an invalid one clears both.
 */
package com.example.ui.screens.sender

import androidx.compose.runtime.MutableState

import com.example.api.GrowthApi

/** Validate the typed coupon for a food order and update the coupon state with the outcome. */
internal suspend fun checkCoupon(phone: String, subtotal: Double, couponInput: MutableState<String>, fee: MutableState<Double?>, appliedCoupon: MutableState<String?>, couponDiscount: MutableState<Double>, couponMsg: MutableState<String>, couponChecking: MutableState<Boolean>) {
    // A null fee is sent as 0.0; on failure only the message changes, so an earlier applied coupon
    // stays.
    GrowthApi.validateCoupon(couponInput.value, phone, subtotal, fee.value ?: 0.0, "FOOD")
        .onSuccess { r ->
            if (r.valid) { appliedCoupon.value = r.code; couponDiscount.value = r.discountDa; couponMsg.value = "✓ ${r.message}" }
            else { appliedCoupon.value = null; couponDiscount.value = 0.0; couponMsg.value = r.message }
        }
        .onFailure { couponMsg.value = "Impossible de vérifier le code." }
    // Reset after either outcome.
    couponChecking.value = false
}
