/*
 * Picks an emoji for a dish or a menu family from keywords in its name, matched without regard to
 * case or accents. A name with no known keyword gives "", so callers can fall back to another name.
 */
package com.example.ui.components

import java.text.Normalizer

object FoodIcons {
    // Checked in order, so "pizza burger" gets the pizza.
    private val keywords: List<Pair<List<String>, String>> = listOf(
        listOf("pizza") to "🍕",
        listOf("burger") to "🍔",
        listOf("tacos", "taco") to "🌮",
        listOf("sandwich", "panini", "chawarma", "shawarma", "kebab") to "🥪",
        listOf("salade", "salad") to "🥗",
        listOf("frite", "fries") to "🍟",
        listOf("poulet", "chicken", "wings") to "🍗",
        listOf("poisson", "fish", "crevette") to "🐟",
        listOf("pates", "pasta", "spaghetti", "lasagne") to "🍝",
        listOf("soupe", "chorba", "soup") to "🍲",
        listOf("boisson", "drink", "soda", "jus", "juice", "eau", "water") to "🥤",
        listOf("cafe", "coffee", "tea") to "☕",
        listOf("dessert", "gateau", "cake", "tarte", "patisserie") to "🍰",
        listOf("glace", "ice cream") to "🍨",
        listOf("menu", "plat", "dish") to "🍽️",
    )

    fun iconFor(name: String): String {
        val n = Normalizer.normalize(name.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
        val words = n.split(Regex("[^a-z]+")).filter { it.isNotEmpty() }
        return keywords.firstOrNull { (keys, _) ->
            keys.any { k -> if (k.contains(' ')) n.contains(k) else words.any { w -> w == k || w == k + "s" } }
        }?.second ?: ""
    }
}
