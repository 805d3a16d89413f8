/*
 * A past food order as kept on the device for re-ordering, with one line per dish.
 */
package com.example.api

data class SavedOrder(
    val orderId: Long,
    val restoId: String,
    val restoName: String,
    /** Epoch ms. */
    val createdAt: Long,
    val subtotal: Double,
    val total: Double,
    val items: List<SavedOrderLine>,
)

/** One dish of a [SavedOrder]: product, quantity, unit price, note and the ids of its picks. */
data class SavedOrderLine(
    val idProduit: Int,
    val designation: String,
    val quantite: Int,
    val prix: Double,
    val note: String = "",
    val supplements: List<Int> = emptyList(),
    val parfums: List<Int> = emptyList(),
)
