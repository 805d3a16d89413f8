/*
 * What cancelling a job would cost now: whether it is allowed, the fee, whether it counts as a
 * strike (with the strikes it would reach), and until when it is still free.
 */
package com.example.data.model

data class CancelQuote(
    val allowed: Boolean,
    val fee: Double,
    val counts: Boolean,
    val strikes: Strikes?,
    val freeUntilMs: Long,
) {
    /** Seconds of free cancellation left at [nowMs]; 0 once the window is over. */
    fun secondsFreeLeft(nowMs: Long): Long = ((freeUntilMs - nowMs) / 1000).coerceAtLeast(0)
}
