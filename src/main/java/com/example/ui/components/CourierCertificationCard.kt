/*
 * Certification card: a certified courier sees the certified badge; the others see what to send
 * and a button that opens WhatsApp with the certification message. expanded also lists the
 * documents and the note under the button.
 */
package com.example.ui.components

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
import com.example.ui.theme.Compos
import com.example.util.WhatsAppRegistration

/**
 * Builds a certification card whose content depends on certified. A certified courier gets a
 * two-line confirmation and nothing else. Any other courier gets the warning, the introduction and
 * a WhatsApp button that sends their name, phone, vehicle label and the translated list of
 * documents. expanded only adds the document list and the note around that button; the button
 * always shows for a courier who is not certified.
 */
@Composable
fun CourierCertificationCard(
    fullName: String,
    phone: String,
    vehicleLabel: String,
    certified: Boolean,
    lang: String,
    modifier: Modifier = Modifier,
    expanded: Boolean = false,
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(16.dp)
            .testTag("courier_certification_card"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // return@Column leaves only the column's lambda, so the card keeps its background and
        // padding and just stops adding rows.
        if (certified) {
            Text("✓ " + Translations.get("certif_done_title", lang), fontWeight = FontWeight.Bold, color = Compos.Ok)
            Text(Translations.get("certif_done_sub", lang))
            return@Column
        }
        Text(Translations.get("certif_title", lang), fontWeight = FontWeight.Bold)
        Text(Translations.get("certif_not", lang), color = Compos.Warn)
        Text(Translations.get("certif_intro", lang))
        // The documents are translated before the expanded check because the WhatsApp message
        // needs them even when the list is not shown.
        val docs = listOf("certif_doc_id", "certif_doc_license", "certif_doc_registration", "certif_doc_insurance")
            .map { Translations.get(it, lang) }
        if (expanded) {
            Text(Translations.get("certif_docs_title", lang), fontWeight = FontWeight.SemiBold)
            docs.forEach { Text("• $it") }
        }
        // The button passes the same translated labels that the list shows, in the current
        // language, so the message matches what an expanded card displays.
        CourierButton(
            Translations.get("certif_send", lang),
            { WhatsAppRegistration.sendCourierDocuments(context, fullName, phone, vehicleLabel, docs, lang) },
            Modifier.fillMaxWidth(), CourierBtn.WhatsApp, icon = CourierIcons.message,
            testTag = "certif_send",
        )
        // The note sits under the button and appears only together with the document list.
        if (expanded) Text(Translations.get("certif_note", lang), style = MaterialTheme.typography.bodySmall)
    }
}
