/*
 * Turns a list index into the key of that item. An index outside the list throws.
 */
package com.example.ui.screens

internal class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
