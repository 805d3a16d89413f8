/*
 * Holds one restaurant menu product and derives from its cut count and flavour list whether it
 * sells in portions, which cuts to offer and its "from" price. Every derived property is
 * recomputed on each read: enParts gates both decoupes and prixDes, and decoupeAuChoix builds on
 * decoupes, which hands the cut count to FoodSplit.options.
 */
package com.example.api

/** Produit du menu food d'un restaurant + options de parts/parfums éventuelles. */
data class FoodMenuItem(
    val idProduit: Int,
    val designation: String,
    val prix: Double,
    val famille: String,
    val disponible: Boolean,
    val imageUrl: String? = null,
    val description: String = "",
    // Suppléments proposés pour l'article.
    val supplements: List<FoodSupItem> = emptyList(),
    // Nombre de parts de la découpe (0 = pas de découpe).
    val parts: Int = 0,
    // Parfums proposés pour les parts.
    val parfums: List<FoodSupItem> = emptyList(),
    // Mode de prix des parts ("max" par défaut).
    val prixParts: String = "max"
) {
    /** Le produit se commande en parts : découpe de 2 à 4 parts et au moins 2 parfums proposés. */
    val enParts: Boolean get() = parts in 2..4 && parfums.size >= 2
    /** Découpes possibles pour ce produit (liste des nombres de parts). */
    val decoupes: List<Int> get() = if (enParts) FoodSplit.options(parts) else emptyList()
    /** Vrai quand il y a au moins 2 découpes entre lesquelles le client doit choisir. */
    val decoupeAuChoix: Boolean get() = decoupes.size > 1
    /** Prix affiché « à partir de » : le parfum payant le moins cher (si parts) sinon le prix de base. */
    val prixDes: Double get() {
        // Only flavours with a positive price count, so free ones are skipped: flavours at 0.0,
        // 1.5 and 2.0 give 1.5. If none is positive, minOrNull yields null and the base price
        // follows.
        if (enParts) parfums.map { it.prix }.filter { it > 0.0 }.minOrNull()?.let { return it }
        // Reached when the product is not sold in portions (for example parts = 5) or when no
        // flavour costs more than zero.
        return prix
    }
}
