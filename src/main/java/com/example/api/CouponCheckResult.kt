/*
 * Result of a coupon check; only valid is required, the rest default empty.
 */
package com.example.api

data class CouponCheckResult(
    val valid: Boolean,
    val code: String = "",
    val discountDa: Double = 0.0,
    val message: String = "",
)
