/*
 * Renders two profile cards whose English, French or Arabic text is chosen by a shared private
 * helper keyed on a language code. SenderBadgeCard is a static badge whose icon and title depend
 * on the badge string. VerificationCard shows a fixed confirmation when verified is true.
 * Otherwise it shows a collapsed prompt that opens into an ID-number field and a button, which
 * passes role, name, trimmed ID, phone and language to WhatsAppRegistration.send. The typed ID and
 * the expanded flag live in composition state, so the caller supplies only the verified flag and
 * the profile values.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.util.WhatsAppRegistration

/**
 * Sender badge (company / restaurant), drawn in the theme's primary color.
 */
@Composable
fun SenderBadgeCard(badge: String, lang: String, modifier: Modifier = Modifier) {
    // The primary color is read once and used at two alpha levels for the fill and border, and at
    // full strength for the title, so the badge follows the theme.
    val brand = MaterialTheme.colorScheme.primary
    // Only the exact string "RESTAURANT" selects the restaurant icon and title; any other badge
    // value, including lowercase or unknown ones, falls into the company branch.
    val icon = if (badge == "RESTAURANT") "🍽️" else "🏢"
    val title = if (badge == "RESTAURANT") {
        verificationText(lang, "Restaurant partner", "Restaurant partenaire", "مطعم شريك")
    } else {
        verificationText(lang, "Company account", "Compte entreprise", "حساب شركة")
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(brand.copy(alpha = 0.08f))
            .border(1.dp, brand.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is an emoji drawn as plain text, so its look depends on the device's emoji
        // font.
        Text(text = icon, modifier = Modifier.padding(end = 10.dp))
        Column {
            Text(title, color = brand, fontWeight = FontWeight.Bold)
            Text(
                verificationText(lang, "Business badge granted by Sendora.", "Badge professionnel accordé par Sendora.", "شارة مهنية ممنوحة من Sendora."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Compares the code exactly against "fr" and "ar"; any other value, such as "FR" or "en-US",
 * returns the English text, so callers must pass lowercase two-letter codes to get a translation.
 */
private fun verificationText(lang: String, en: String, fr: String, ar: String): String =
    if (lang == "fr") fr else if (lang == "ar") ar else en

/**
 * Verification box. When [verified] it shows a green confirmation; otherwise it
 * offers to collect the ID number and send the registration details on WhatsApp.
 */
@Composable
fun VerificationCard(
    role: String,
    fullName: String,
    phone: String,
    verified: Boolean,
    lang: String,
    modifier: Modifier = Modifier
) {
    // Both colors are fixed literals rather than theme values, so they stay the same in light and
    // dark themes.
    val green = Color(0xFF2E7D32)
    val waGreen = Color(0xFF25D366)
    if (verified) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(green.copy(alpha = 0.1f))
                .border(1.dp, green.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(22.dp), tint = green)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(verificationText(lang, "Verified account", "Compte vérifié", "حساب موثّق"), color = green, fontWeight = FontWeight.Bold)
                Text(
                    verificationText(lang, "Your ID has been verified.", "Votre pièce d'identité a été vérifiée.", "تم التحقق من هويتك."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // Returning here means the remember calls below never run while verified; if verified
        // later goes back to false, idNumber and expanded start again empty and collapsed.
        return
    }

    val context = LocalContext.current
    // Plain remember keeps the typed ID across recompositions but not across activity recreation,
    // such as a rotation, where it resets to empty.
    var idNumber by remember { mutableStateOf("") }
    // Nothing in this function sets expanded back to false, so once opened the form stays open
    // while this composition lives.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(12.dp))
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Info, null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column the leftover width, which pushes the Verify button
            // to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text("🔵 " + verificationText(lang, "Get a verified badge", "Obtenez un badge vérifié", "احصل على شارة التوثيق"), color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                Text(
                    verificationText(lang, "Send your ID on WhatsApp to get verified.", "Envoyez votre pièce d'identité sur WhatsApp pour être vérifié.", "أرسل هويتك عبر واتساب لتوثيق حسابك."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The Verify button is drawn only while collapsed; tapping it replaces the button with
            // the form below.
            if (!expanded) {
                TextButton(onClick = { expanded = true }) {
                    Text(verificationText(lang, "Verify", "Vérifier", "توثيق"), fontWeight = FontWeight.Bold)
                }
            }
        }

        if (expanded) {
            Spacer(Modifier.height(12.dp))
            // onValueChange stores the raw text, spaces included; trimming happens only for the
            // length check and the send call.
            OutlinedTextField(
                value = idNumber,
                onValueChange = { idNumber = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(verificationText(lang, "ID card number", "N° pièce d'identité", "رقم بطاقة الهوية")) },
                leadingIcon = { Icon(Icons.Default.AccountBox, null) },
                singleLine = true
            )
            Spacer(Modifier.height(10.dp))
            // Recomputed on each recomposition from the trimmed text: "  12 " trims to "12",
            // length 2, so the button stays disabled, while " AB1234" trims to length 6 and
            // enables it. Only length is checked, not which characters are used.
            val enabled = idNumber.trim().length >= 4
            // Each tap calls send with the current values and leaves the form open and enabled, so
            // the user can send again; the verified row appears only when the caller passes
            // verified as true.
            Button(
                onClick = {
                    WhatsAppRegistration.send(
                        context,
                        role,
                        fullName,
                        idNumber.trim(),
                        phone,
                        lang
                    )
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = waGreen)
            ) {
                Text(
                    verificationText(lang, "Send ID on WhatsApp", "Envoyer l'ID sur WhatsApp", "إرسال الهوية عبر واتساب"),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
            // The closing hint asks for a photo in the chat; the call above passes only text
            // values, no image.
            Spacer(Modifier.height(6.dp))
            Text(
                verificationText(lang, "Attach a photo of your ID in the chat. You'll get the badge once it's checked.", "Joignez une photo de votre pièce d'identité dans la conversation. Vous obtiendrez le badge après vérification.", "أرفق صورة لهويتك في المحادثة. ستحصل على الشارة بعد التحقق."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
