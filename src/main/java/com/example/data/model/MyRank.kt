/*
 * Ranking record whose counts and prize default to zero, eligible defaults to false, and rank,
 * onTimePct and place default to null.
 */
package com.example.data.model

data class MyRank(
    val rank: Int? = null,
    val score: Int = 0,
    val delivered: Int = 0,
    val onTime: Int = 0,
    val measured: Int = 0,
    val onTimePct: Int? = null,
    val cancels: Int = 0,
    val eligible: Boolean = false,
    val missing: Int = 0,
    val place: Int? = null,
    val prize: Double = 0.0
)
