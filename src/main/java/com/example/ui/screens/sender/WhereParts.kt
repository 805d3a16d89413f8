/*
 * Pieces of the second "where" design (the one drawn with the site tokens): the picked-place row,
 * the pickup field with the sender's saved addresses, the recent-places row, the drop-off card
 * with its inline long-distance part, the dark call-to-action, the gate that both ends must pass,
 * and the ad slot, which is a plain stand-in.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.LdQuote
import com.example.api.LdRules
import com.example.api.SavedAddressItem
import com.example.ui.components.RecentPlace
import com.example.ui.components.fmt
import com.example.ui.theme.Compos
import com.example.ui.viewmodel.LdForm

/** Both ends chosen, and both with a pin. */
fun canContinueWhere(
    pickupChosen: Boolean,
    dropoffChosen: Boolean,
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
): Boolean = pickupChosen && dropoffChosen && pickupPoint != null && dropoffPoint != null

@Composable
internal fun SenderPickedRow(icon: String, color: Color, name: String, onDismiss: () -> Unit, dismissTint: Color) {
    Row(
        Modifier.fillMaxWidth().clip(sxShapeSmall).background(color.copy(alpha = 0.08f)).padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(icon, color = color)
        Spacer(Modifier.width(10.dp))
        Text(name, Modifier.weight(1f), fontSize = Sx.body, fontWeight = FontWeight.Bold)
        TextButton(onClick = onDismiss) { Text("✕", color = dismissTint, fontWeight = FontWeight.Bold) }
    }
}

/** The pickup field: the sender's saved addresses (those with a pin), the search and "from here". */
@Composable
internal fun RegisteredPickupField(
    savedKey: Long?,
    addresses: List<SavedAddressItem>,
    query: String,
    onQueryChange: (String) -> Unit,
    onPick: (String, Double, Double) -> Unit,
    enabled: Boolean,
    index: Int,
    lang: String,
    onUseGpsDeparture: () -> Unit,
) {
    val pinned = addresses.filter { it.lat != null && it.lng != null }
    if (pinned.isNotEmpty()) {
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            pinned.forEach { a ->
                SxChip(a.label.ifBlank { a.address }.take(40), selected = a.id == savedKey,
                    onClick = { if (enabled) onPick(a.address, a.lat!!, a.lng!!) }, testTag = "send_saved_${index}_${a.id}")
            }
        }
    }
    PlaceSearchField(value = query, onValue = onQueryChange, placeholder = tr("x_from_ph", lang), tag = "send_where_input_$index")
    PlaceResultsFor(query, onPick, "send_where_result_$index")
    SxButton(tr("x_from_here", lang), onUseGpsDeparture, Modifier.fillMaxWidth(), enabled = enabled,
        testTag = "send_gps_$index", kind = SxKind.SECONDARY)
}

@Composable
internal fun RecentPlacesRow(places: List<RecentPlace>, onPick: (Int) -> Unit) {
    RecentChips(places.map { it.label }, tr("x_recent", LocalAppLanguage.current), "send_recent_places", onPick)
}

/**
 * The drop-off: the chosen place with a clear button, or the search with the places around. When
 * the drop-off lies in another wilaya and long distance is open, the reference price and the
 * pickup code of the long-distance form show under it.
 */
@Composable
internal fun SendingToCard(
    value: String,
    onClear: () -> Unit,
    dropoffPin: Pair<Double, Double>?,
    query: String,
    onQueryChange: (String) -> Unit,
    onResolve: (String, Double, Double) -> Any?,
    around: List<RecentPlace>,
    onPickAround: (String, Double, Double) -> Any?,
    onDropAndComplete: (String, Double, Double) -> Unit,
    index: Int,
    lang: String,
    ldEnabled: Boolean,
    ldRules: LdRules?,
    ldForm: LdForm,
    ldQuote: LdQuote?,
    onLdPatch: ((LdForm) -> LdForm) -> Unit,
) {
    SxLabel(tr("x_to", lang))
    if (value.isNotBlank()) {
        SenderPickedRow("🏁", Compos.Primary, value, onClear, Compos.Primary)
    } else {
        PlaceSearchField(value = query, onValue = onQueryChange, placeholder = tr("x_to_ph", lang), tag = "send_where_input_$index")
        PlaceResultsFor(query, { l, a, b -> onResolve(l, a, b) }, "send_where_result_$index")
        RecentChips(around.map { it.label }, tr("x_recent", lang), "send_around_$index") { i ->
            around[i].let { onPickAround(it.label, it.lat, it.lng) }
        }
    }
    val from = ldForm.pickupWilayaCode
    val to = ldForm.dropoffWilayaCode
    if (ldEnabled && ldRules?.enabled == true && from != null && to != null && from != to && dropoffPin != null) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(fmt(tr("x_po_open_title", lang), ldQuote?.toWilaya?.name(lang) ?: to.toString()), fontWeight = FontWeight.Bold)
            ldQuote?.referencePrice?.let { Text("${tr("x_po_quote", lang)} ${sxMoney(it, lang)}") }
            OutlinedTextField(
                ldForm.pickupPin, { pin -> onLdPatch { it.copy(pickupPin = pin) } },
                Modifier.fillMaxWidth(), singleLine = true, label = { Text(s(lang, S.ld_pickup_code)) },
            )
            SxButton(tr("x_po_continue", lang), { onDropAndComplete(value, dropoffPin.first, dropoffPin.second) },
                Modifier.fillMaxWidth(), testTag = "send_ld_drop_$index")
        }
    }
}

/** Ad slot: a plain stand-in, this build shows no ads. */
@Composable
internal fun SiteAdButton(adKey: String, modifier: Modifier = Modifier) {
    Box(modifier)
}

@Composable
internal fun DarkTextButton(text: String, onClick: () -> Unit, enabled: Boolean, modifier: Modifier = Modifier) {
    Button(
        onClick, modifier.heightIn(min = 56.dp), enabled, shape = sxShapeSmall,
        colors = ButtonDefaults.buttonColors(containerColor = Compos.Ink, contentColor = Color.White),
    ) { Text(text, fontSize = Sx.body, fontWeight = FontWeight.Bold) }
}
