/*
 * Lists the app's screens with their route and role; fromRoute looks for an exact route match
 * among the entries and falls back to START, so a null or unknown route yields ROLE_GATE.
 */
package com.example.ui.navigation

/**
 * Écrans nommés de l’application, avec leur route et le rôle associé.
 */
enum class Destination(val route: String, val role: String) {
    /** Point d'entrée par défaut : choix du rôle. */
    ROLE_GATE("role_gate", role = "SENDER"),
    /**
     * FOOD, SENDER and ROLE_GATE all carry the SENDER role, so the role alone does not identify a
     * screen.
     */
    FOOD("food", role = "SENDER"),
    SENDER("sender", role = "SENDER"),
    COURIER("courier", role = "COURIER"),
    ADMIN("admin", role = "ADMIN");

    /**
     * `true` pour un espace métier. Exclut [ROLE_GATE] (pas un espace métier).
     */
    val isWorkspace: Boolean get() = this != ROLE_GATE

    companion object {
        /**
         * Écran de démarrage par défaut : le sélecteur de rôle.
         */
        val START: Destination = ROLE_GATE

        /**
         * Résout une route connue. Une route inconnue retombe sur [START].
         */
        fun fromRoute(route: String?): Destination = entries.firstOrNull { it.route == route } ?: START
    }
}
