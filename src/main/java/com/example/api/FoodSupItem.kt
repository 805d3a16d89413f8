package com.example.api

/** A supplement or a flavour ("parfum") of a menu product, with its own product id and price. */
data class FoodSupItem(val idProduit: Int, val designation: String, val prix: Double)

/** A named family of supplements of a menu. */
data class FoodSupGroup(val famille: String, val items: List<FoodSupItem>)
