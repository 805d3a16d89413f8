/*
 * Adapts an index-and-item key function into a key lookup by index into items.
 */
package com.example.ui.components

private class IndexedItemKey(
    private val key: (index: Int, item: String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(itemIndex: Int): Any = key(itemIndex, items[itemIndex])
}
