/*
 * Turns a list index into that item's content type, which may be null. An index outside the list
 * throws.
 */
package com.example.ui.screens

internal class ItemContentTypeFunction<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
