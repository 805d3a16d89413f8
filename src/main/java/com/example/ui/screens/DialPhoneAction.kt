/*
 * Opens the phone dialer with the given number filled in, using ACTION_DIAL with a tel: URI.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope

private class DialPhoneAction(
    private val scope: LazyItemScope,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(phone: String) {
        // Failures such as having no dialer app are ignored.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            )
        }
    }
}
