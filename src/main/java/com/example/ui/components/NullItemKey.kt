package com.example.ui.components

/**
 * Key function that ignores its argument and always returns null.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
