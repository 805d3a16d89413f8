/*
 * Builds pieces of the sender's destination flow: a name lookup for wilaya codes, three content
 * blocks for reach outcomes (an open-price long-distance offer, a closed route, a destination that
 * is too far), and a full-screen map dialog for placing a pin. The content blocks are ColumnScope
 * extensions, so the caller supplies the surrounding Column and chooses which block fits its reach
 * state. Each block ends in a "change destination" button wired to the caller's callback. The
 * dialog keeps the tapped point in local state and passes it out only when Done is pressed.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.api.LdQuote
import com.example.api.Wilaya
import com.example.data.model.ReachState
import com.example.ui.components.fmt
import com.example.ui.components.isGoogleMapsAvailable
import com.example.ui.util.RefusalTexts

/** Display name of a wilaya code: from the loaded list, else from the quote's endpoints,
 *  else the code itself (empty when there is no code). */
private fun reachNameOf(
    lang: String,
    wilayas: State<List<Wilaya>>,
    quote: State<LdQuote?>,
    code: Int?,
): String {
    // The loaded list is searched first; the quote's two endpoints serve only as a backup, e.g.
    // with an empty list and a quote whose toWilaya has code 16, asking for 16 yields that
    // endpoint's name.
    val wilaya = wilayas.value.firstOrNull { it.code == code }
        ?: listOfNotNull(quote.value?.fromWilaya, quote.value?.toWilaya).firstOrNull { it.code == code }
    return wilaya?.name(lang) ?: code?.toString() ?: ""
}

/**
 * Shows the open-price offer for destination to; the price line is shown only when suggestedPrice
 * is non-null, so without it the continue button sits directly under the body text.
 */
@Composable
private fun ColumnScope.reachOpenPriceContent(
    lang: String,
    to: String,
    suggestedPrice: Double?,
    onLd: () -> Unit,
    onChangeDestination: () -> Unit,
) {
    // Open-price long-distance offer, with the suggested price when one is known.
    Text(fmt(tr("x_po_open_title", lang), to), fontSize = Sx.title, fontWeight = FontWeight.ExtraBold)
    Text(tr("x_po_open_body", lang), fontSize = Sx.small)
    suggestedPrice?.let {
        Text("${tr("x_po_quote", lang)} ${sxMoney(it, lang)}",
            modifier = Modifier.testTag("reach_ld_price"), color = MaterialTheme.colorScheme.primary,
            fontSize = Sx.title, fontWeight = FontWeight.ExtraBold)
    }
    SxButton(tr("x_po_continue", lang), onLd, Modifier.fillMaxWidth(),
        tag = "reach_ld_continue")
    SxButton(tr("x_po_change", lang), onChangeDestination, Modifier.fillMaxWidth(),
        tag = "reach_change", kind = SxKind.SECONDARY)
}

/** Refusal shown when the route between the two named wilayas is closed. */
@Composable
private fun ColumnScope.reachWilayaClosedContent(
    lang: String,
    from: String,
    to: String,
    onChangeDestination: () -> Unit,
) {
    Text(fmt(tr("fx_ref_wilaya_closed", lang), from, to),
        color = Sx.red, fontSize = Sx.body, fontWeight = FontWeight.SemiBold)
    SxButton(tr("x_po_change", lang), onChangeDestination, Modifier.fillMaxWidth(),
        tag = "reach_change")
}

/** Refusal shown when the destination is beyond the maximum distance. */
@Composable
private fun ColumnScope.reachTooFarContent(
    lang: String,
    reach: ReachState,
    onChangeDestination: () -> Unit,
) {
    // reach must be a ReachState.TooFar, because the cast throws for any other state; both the
    // actual and the maximum distance are formatted through RefusalTexts.km.
    Text(fmt(tr("fx_ref_too_far", lang),
        RefusalTexts.km((reach as ReachState.TooFar).distanceKm), RefusalTexts.km(reach.maxKm)),
        color = Sx.red, fontSize = Sx.body, fontWeight = FontWeight.SemiBold)
    SxButton(tr("x_po_change", lang), onChangeDestination, Modifier.fillMaxWidth(),
        tag = "reach_change")
}

@Composable
fun MapPickerDialog(
    lang: String,
    pickup: Boolean,
    pickupPoint: Pair<Double, Double>?,
    dropoffPoint: Pair<Double, Double>?,
    onDismiss: () -> Unit,
    onPicked: (Double, Double) -> Unit,
) {
    // Holds the last point picked on the map and starts as null, so Done is disabled until a pin
    // is placed; it lives as long as the dialog stays composed.
    var pending by remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val ctx = LocalContext.current
    // With no remember keys, the check runs once when the dialog enters composition and is not
    // repeated on recomposition.
    val useGoogle = remember { isGoogleMapsAvailable(ctx) }
    Dialog(onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.statusBarsPadding().navigationBarsPadding()) {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onDismiss, modifier = Modifier.testTag("map_picker_cancel")) {
                        Text(tr("x_po_editor_close", lang), fontWeight = FontWeight.SemiBold)
                    }
                    Text(
                        tr(if (pickup) "x_po_pin_pickup" else "x_po_pin_dropoff", lang),
                        modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
                        fontWeight = FontWeight.SemiBold)
                    // Because pending is read here, a new pick recomposes the row, so the enabled
                    // flag and the click handler always see the same value.
                    val chosen = pending
                    TextButton(onClick = { chosen?.let { onPicked(it.first, it.second) } },
                        enabled = chosen != null, modifier = Modifier.testTag("map_picker_done")) {
                        Text(tr("x_po_pin_done", lang), fontWeight = FontWeight.SemiBold)
                    }
                }
                val mapLang = lang
                if (useGoogle) {
                    // The map gets a getter and a setter for pending instead of the value itself,
                    // so it reads the current pick and writes new picks back into the dialog's
                    // state.
                    GoogleMapPickerContent(
                        pickup, pickupPoint, dropoffPoint, mapLang,
                        MaterialTheme.colorScheme.primary, { pending },
                        { pending = it })
                } else {
                    // With no map shown, pending is never set, so Done stays disabled and the
                    // dialog can only be left through Close or dismissal.
                    Text(tr("x_po_co_offline", lang),
                        fontSize = Sx.small, modifier = Modifier.padding(32.dp))
                }
            }
        }
    }
}
