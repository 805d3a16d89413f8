/*
 * The brand line at the foot of the sign-up screens, with the support number to call.
 */
package com.example.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.example.util.WhatsAppRegistration

/**
 * Shows a centred brand name above a button that opens the phone dialer on the support number. The
 * button's label joins the word for support with WhatsAppRegistration.NUMBER_DISPLAY.
 */
@Composable
fun BrandContactFooter(lang: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Delivro", fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
        TextButton(onClick = {
            runCatching {
                // ACTION_DIAL only fills in the dialer and places no call. runCatching swallows
                // the exception that startActivity throws when no app handles the intent, and
                // NEW_TASK lets the start succeed from a context that is not an activity.
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:0555000000")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }) {
            // When the entry for lang is missing or empty, the label falls back to the English
            // word.
            Text(t3("Support", "Assistance", "الدعم")[lang].orEmpty().ifEmpty { "Support" } + " · " + WhatsAppRegistration.NUMBER_DISPLAY)
        }
    }
}
