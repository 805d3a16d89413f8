/*
 * Click handler that passes its item to onSelectItem only when item.disponible and open both hold;
 * otherwise a click does nothing.
 */
package com.example.ui.components

import com.example.api.FoodMenuItem

internal class SelectItemOnClick(
    private val item: FoodMenuItem,
    private val open: Boolean,
    private val onSelectItem: (FoodMenuItem) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (item.disponible && open) {
            onSelectItem(item)
        }
    }
}
