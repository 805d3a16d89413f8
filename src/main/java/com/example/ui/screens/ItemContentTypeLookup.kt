/*
 * Turns a list index into that item's content type through the given function.
 */
package com.example.ui.screens

class ItemContentTypeLookup<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
