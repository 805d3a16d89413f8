/*
 * Support contacts for a courier: call the support line or write to it on WhatsApp. Failing to
 * open the dialer or WhatsApp does nothing rather than crash.
 */
package com.example.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierIcons
import com.example.util.WhatsAppRegistration

/**
 * Draws a heading, the support number as shown, and two full-width buttons. The heading is worded
 * here by localize, while the button labels come from Translations.get under c_role_call and
 * c_role_wa, which TranslationsExtra holds, so all three follow the same lang code. The caller's
 * modifier is applied first, so its size or padding sits outside the card's own width, rounding,
 * tint and inner padding.
 */
@Composable
fun SupportContactCard(lang: String, modifier: Modifier = Modifier) {
    // Read during composition so the click lambdas, which run later outside it, still have a
    // context to start activities from.
    val context = LocalContext.current
    // The new-task flag lets startActivity work from a context that is not an Activity, which
    // LocalContext does not promise.
    fun open(intent: Intent) {
        runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
    // Order matters: clip before background rounds the tint, and padding after background keeps
    // the inner margin tinted.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(16.dp)
            .testTag("support_contact_card"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Any lang other than "fr" or "ar" gets the English wording.
        Text(
            localize(lang, "Need help? Contact support", "Besoin d'aide ? Contactez le support", "تحتاج مساعدة؟ اتصل بالدعم"),
            fontWeight = FontWeight.Bold,
        )
        // Only the display form is shown here; the WhatsApp link below is built from NUMBER, not
        // from this text.
        Text(WhatsAppRegistration.NUMBER_DISPLAY, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
        // permission is needed.
        CourierButton(
            Translations.get("c_role_call", lang),
            { open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:0555000000"))) },
            Modifier.fillMaxWidth(), CourierBtn.Green, icon = CourierIcons.phone,
        )
        // The link is the web form of a WhatsApp chat, so any app that handles https links may
        // open it; NUMBER is appended as it stands, with no encoding.
        CourierButton(
            Translations.get("c_role_wa", lang),
            { open(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + WhatsAppRegistration.NUMBER))) },
            Modifier.fillMaxWidth(), CourierBtn.WhatsApp, icon = CourierIcons.message,
        )
    }
}

/**
 * The argument order (en, fr, ar) matches t3. "en" and any unknown code both fall to English.
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
