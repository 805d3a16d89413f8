/*
 * Opens the phone dialer prefilled with the given number, using an ACTION_DIAL intent and a tel:
 * URI. runCatching discards any exception thrown while starting it.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope

internal class DialPhone(
    private val itemScope: LazyItemScope,
    private val context: android.content.Context,
) : (String) -> Unit {
    override fun invoke(phone: String) {
        runCatching {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
    }
}
