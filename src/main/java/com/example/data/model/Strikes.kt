/*
 * A courier's cancellation strikes as the server counts them: count of limit within periodDays;
 * when nextBlocks, the next strike blocks the account blockHours; blocked until blockedUntilMs.
 */
package com.example.data.model

data class Strikes(
    val limit: Int,
    val count: Int,
    val nextBlocks: Boolean,
    val blockHours: Int,
    val periodDays: Int,
    val blocked: Boolean,
    val blockedUntilMs: Long,
)
