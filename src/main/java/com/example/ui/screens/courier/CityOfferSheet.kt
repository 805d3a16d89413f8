/*
 * Counter-offer sheet for a city job: the courier picks one of the job's offer amounts and sends
 * it; the offer stays open ttlMin minutes. The sheet is drawn over the hub, on a scrim that closes
 * it. CourierSheet is the frame both job sheets use.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.NetworkJob
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courierMoney
import com.example.ui.theme.Compos

/**
 * sending and sendError belong to the caller, and the sheet only reflects them. The sheet itself
 * holds only the chosen amount.
 */
@Composable
fun CityOfferSheet(
    job: NetworkJob,
    lang: String,
    sending: Boolean,
    sendError: String?,
    ttlMin: Int,
    onSend: (Double) -> Unit,
    onClose: () -> Unit,
) {
    // Keyed on job.id, so opening the sheet for another job resets the choice to that job's first
    // offer amount. It is null when offerAmounts is empty.
    var amount by remember(job.id) { mutableStateOf(offerAmounts(job).firstOrNull()) }
    // The tag on the card is "city_offer_sheet"; the scrim around it closes the sheet through
    // onClose.
    CourierSheet(onClose, "city_offer_sheet") {
        Text(localize(lang, "Your counter-offer", "Votre contre-offre", "عرضك المضاد"), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text("${job.pickup} ➔ ${job.dropoff}")
        Text(localize(lang, "Asked price: ", "Prix demandé : ", "السعر المطلوب: ") + courierMoney(job.price, lang))
        // Tapping a chip only changes the local choice; nothing is sent until the send button is
        // pressed.
        AmountChoices(job, lang, amount, { amount = it }, "city_offer_amount")
        Text(
            localize(lang, "Your offer stays open $ttlMin min.", "Votre offre reste ouverte $ttlMin min.", "يبقى عرضك مفتوحًا $ttlMin دقيقة."),
            style = MaterialTheme.typography.bodySmall,
        )
        // The caller's error text is shown unchanged after a warning sign.
        if (sendError != null) Text("⚠ $sendError", color = Compos.Bad, modifier = Modifier.testTag("city_offer_error"))
        // While sending, the label collapses to "…". Otherwise the chosen amount is appended, so a
        // 500 choice reads "Send my offer · " plus courierMoney(500). A null amount disables the
        // button, and the click ignores it.
        CourierButton(
            if (sending) "…" else localize(lang, "Send my offer", "Envoyer mon offre", "إرسال عرضي") + (amount?.let { " · " + courierMoney(it, lang) } ?: ""),
            { amount?.let(onSend) }, Modifier.fillMaxWidth(), CourierBtn.Green, large = true,
            enabled = amount != null && !sending, testTag = "city_offer_send",
        )
        // Closing here calls the same onClose as tapping the scrim.
        TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth().testTag("city_offer_close")) {
            Text(localize(lang, "Close", "Fermer", "إغلاق"))
        }
    }
}

/** A bottom sheet drawn inside the hub's Box: a scrim that closes it, and a card at the bottom. */
@Composable
internal fun CourierSheet(onClose: () -> Unit, tag: String, content: @Composable ColumnScope.() -> Unit) {
    // The dimmed layer fills the enclosing Box. Its click has no ripple indication, and a tap
    // anywhere outside the card closes the sheet.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(remember { MutableInteractionSource() }, null, onClick = onClose),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Only the top corners are rounded because the card sits against the bottom edge.
        Surface(
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            modifier = Modifier
                .fillMaxWidth()
                // Taps on the card stay on the card.
                .clickable(remember { MutableInteractionSource() }, null) {}
                .testTag(tag),
        ) {
            // Tall content scrolls inside the card instead of pushing it off screen. The caller's
            // content runs in this ColumnScope with 10dp gaps.
            Column(
                Modifier.verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = content,
            )
        }
    }
}

/**
 * Same language choice as the other screens: "fr", "ar", else English.
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
