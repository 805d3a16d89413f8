/*
 * Fills a looked-up text template (%s, %1$s, %d ...) with its arguments. Formatting uses a fixed
 * locale so digits stay ASCII; a template that does not fit its arguments comes back as it is.
 */
package com.example.ui.components

import java.util.IllegalFormatException
import java.util.Locale

fun fmt(template: String, vararg args: Any?): String =
    try {
        String.format(Locale.ROOT, template, *args)
    } catch (e: IllegalFormatException) {
        template
    }
