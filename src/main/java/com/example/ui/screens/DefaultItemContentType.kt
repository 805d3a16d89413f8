/*
 * Content-type function that returns null for every item it receives.
 */
package com.example.ui.screens

object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
