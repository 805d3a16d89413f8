package com.example.api

/** A recipient name or phone, or null when it is missing, blank, "null" or a dash placeholder. */
internal fun cleanRecipient(s: String?): String? =
    s?.trim()?.takeIf { it.isNotEmpty() && it != "null" && it != "—" && it != "-" }
