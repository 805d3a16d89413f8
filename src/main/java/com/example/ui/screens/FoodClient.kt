/*
 * Reads and writes the saved client name and phone in one private preferences file. Missing keys
 * read back as empty strings.
 */
package com.example.ui.screens

import android.content.Context
import android.content.SharedPreferences

/**
 * Identité client mémorisée (nom + téléphone), stockée localement sur l'appareil.
 */
object FoodClient {

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("delivro_food_client", Context.MODE_PRIVATE)

    fun nom(ctx: Context): String = prefs(ctx).getString("nom", "") ?: ""
    fun telephone(ctx: Context): String = prefs(ctx).getString("telephone", "") ?: ""

    /**
     * apply() updates memory at once and writes to disk in the background, so both keys are saved
     * together without blocking.
     */
    fun retenir(ctx: Context, nom: String, telephone: String) {
        prefs(ctx).edit()
            .putString("nom", nom)
            .putString("telephone", telephone)
            .apply()
    }
}
