/*
 * Gives every item a null key, whatever the item is.
 */
package com.example.ui.screens

internal object NullKeyFunction : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
