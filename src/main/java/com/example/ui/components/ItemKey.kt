/*
 * Adapts an item-only key function into a key lookup by index into items.
 */
package com.example.ui.components

private class ItemKey(
    private val key: (item: String) -> Any,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(itemIndex: Int): Any? = key(items[itemIndex])
}
