/*
 * Adapts an item-based content-type function into a content-type lookup by index into items.
 */
package com.example.ui.components

private class ItemContentType(
    private val contentType: (item: String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(itemIndex: Int): Any? = contentType(items[itemIndex])
}
