/*
 * Content-type lookup by index that always returns null; an index outside the bounds of items
 * throws IndexOutOfBoundsException first.
 */
package com.example.ui.components

private class NullIndexedContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read only for its index check; every item has the same content type.
        items[index]
        return null
    }
}
