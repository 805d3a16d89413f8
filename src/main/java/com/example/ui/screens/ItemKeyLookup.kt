/*
 * Turns a list index into that item's key through the given function.
 */
package com.example.ui.screens

class ItemKeyLookup<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
