/*
 * Holds the labels and the carrying hint for the oversized pizza meal box, each key passed through
 * t3 with its English, French and Arabic wording in that order.
 */
package com.example.ui.components

object TranslationsMeal {
    val dict: Map<String, Map<String, String>> = mapOf(
        "m171_big" to t3("Pizza MEGA", "Pizza MEGA", "بيتزا MEGA"),
        "m171_pizza" to t3("Pizza", "Pizza", "بيتزا"),
        "m171_box" to t3("Meal box", "Box repas", "علبة وجبة"),
        "m171_big_hint" to t3(
            "Large box: bring a big bag and keep it flat.",
            "Grande boîte : prévoyez un grand sac, à porter à plat.",
            "علبة كبيرة: احضر حقيبة كبيرة واحملها أفقياً."
        ),
    )
}
