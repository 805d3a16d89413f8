package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope

internal class OpenTrackingAction(
    private val scope: LazyItemScope,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(token: String) {
        // Full links are opened as they are; bare tokens go to the tracking page.
        val url = if (token.startsWith("http")) token else "https://www.parcel-track.example/suivi/$token"
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        }
    }
}
