/*
 * Pricing and cutting rules of dishes sold in parts with one flavour ("parfum") per part.
 */
package com.example.api

object FoodSplit {
    /**
     * Price of a dish split between flavours: each flavour counts at its own price, or at the
     * dish's [base] price when it adds none (0 or less). Mode "moyenne" averages them; any other
     * mode ("max") takes the dearest. Without flavours the dish costs [base].
     */
    fun prix(prices: List<Double>, mode: String, base: Double): Double {
        if (prices.isEmpty()) return base
        val each = prices.map { if (it > 0.0) it else base }
        return if (mode == "moyenne") each.average() else each.max()
    }

    /** Greatest common divisor, used to reduce the part fractions (2/4 → 1/2). */
    fun pgcd(a: Int, b: Int): Int = if (b == 0) kotlin.math.abs(a) else pgcd(b, a % b)

    /** The numbers of parts a dish cut in [parts] can be shared into: the divisors from 2 up. */
    fun options(parts: Int): List<Int> = (2..parts).filter { parts % it == 0 }
}
