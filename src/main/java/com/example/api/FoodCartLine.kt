/*
 * Holds one food cart line and derives its price and parfum labels on every read, as computed
 * getters over the constructor fields.
 */
package com.example.api

/**
 * One food-mode cart line.
 *
 * Le TOTAL est `(prixPlat + Σ supplément prix) × quantité`. Avec un ou
 * plusieurs parfums choisis, le prix du plat est calculé par [FoodSplit.prix]
 * à partir des prix des parfums ; sinon c'est `item.prix`.
 *
 * [parfums] porte la part de CHAQUE parfum (1…N) ; [nParts] = N.
 */
data class FoodCartLine(
    val item: FoodMenuItem,
    val quantite: Int,
    val note: String,
    val supplements: List<FoodSupItem>,
    val parfums: List<FoodSupItem> = emptyList(),
) {
    val nParts: Int get() = parfums.size
    val prixPlat: Double get() =
        if (parfums.isEmpty()) item.prix
        else FoodSplit.prix(parfums.map { it.prix }, item.prixParts, item.prix)
    /**
     * For example prixPlat 8.0, supplements 1.0 and 0.5, quantite 2: (8.0 + 1.5) × 2 = 19.0.
     */
    val lineTotal: Double get() = (prixPlat + supplements.sumOf { it.prix }) * quantite

    /**
     * Les parfums de la ligne, regroupés par produit : un seul produit → sa
     * désignation ; plusieurs → `x/N désignation` par produit, fraction
     * réduite par le PGCD.
     */
    val parfumLines: List<String>
        get() {
            if (parfums.isEmpty()) return emptyList()
            val nP = parfums.size
            val parPrix = parfums.groupBy { it.idProduit }
            return if (parPrix.size > 1) {
                // Each label starts from g.size/nP, then divides both parts by FoodSplit.pgcd of
                // them; two parts of one product and one of another out of three start as 2/3 and
                // 1/3.
                parPrix.values.map { g ->
                    val gP = FoodSplit.pgcd(g.size, nP)
                    "${g.size / gP}/${nP / gP} ${g.first().designation}"
                }
            } else {
                // With a single product only its designation shows, whatever the number of parts.
                listOf(parfums.first().designation)
            }
        }

    /** Les lignes de parfums jointes par « · ». */
    val resumeParfums: String get() = parfumLines.joinToString(" · ")
}
