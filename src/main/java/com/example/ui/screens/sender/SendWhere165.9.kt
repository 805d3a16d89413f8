/*
 * Renders sender-screen Compose pieces for picking and checking a delivery destination.
 * RecentChips shows a titled, horizontally scrolling row of chips built from recent labels and
 * reports a tap by its index, so the caller maps the index back to its own list. ReachPanel
 * switches on the ReachState it is given. It shows nothing when the destination is reachable. For
 * another wilaya it shows either a long-distance offer or a closed notice, and for a too-far
 * destination it shows a notice with the distance. Text comes from s(lang, key), and wilaya names
 * come from the view model's ldWilayas flow.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ReachState
import com.example.ui.viewmodel.DeliveryViewModel

@Composable
private fun RecentChips(labels: List<String>, title: String, tag: String, onPick: (Int) -> Unit) {
    // An empty list renders nothing, not even the title, so callers can pass any list without
    // checking it first.
    if (labels.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SxLabel(title)
        Row(
            Modifier.fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .testTag(tag),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chip text is cut to 40 characters, but onPick still receives the chip's position in
            // labels. Each chip's test tag is tag plus that index, so tag "recent" gives
            // "recent_0", "recent_1", and so on.
            labels.forEachIndexed { i, lbl ->
                SxChip(lbl.take(40), selected = false, onClick = { onPick(i) }, testTag = "${tag}_$i")
            }
        }
    }
}

/** Localized panel telling whether the chosen destination can be reached. */
@Composable
fun ReachPanel(
    vm: DeliveryViewModel,
    lang: String,
    reach: ReachState,
    suggestedPrice: Double?,
    onLd: () -> Unit,
    onChangeDestination: () -> Unit,
) {
    when (reach) {
        // A reachable destination needs no warning, so no panel is drawn.
        ReachState.Ok -> Unit
        is ReachState.OtherWilaya -> {
            val wilayas by vm.ldWilayas.collectAsState()
            val quote by vm.ldQuote.collectAsState()
            // Looks up the wilaya whose code matches. If there is no match or the code is null, it
            // falls back to a generic label with the code. For example, a missing code 16 gives
            // "wilaya 16" in French. Any lang other than "fr" uses the Arabic name.
            fun nameOf(code: Int?): String {
                val w = wilayas.firstOrNull { it.code == code }
                return if (lang == "fr") w?.fr ?: "wilaya $code" else w?.ar ?: "ولاية $code"
            }
            val to = nameOf(reach.toWilaya)
            val from = nameOf(reach.fromWilaya)
            // ldOpen picks the blue card, whose call-to-action invokes onLd, or the red card,
            // which only lets the user change the destination.
            if (reach.ldOpen) {
                SxCard(Modifier.testTag("reach_panel_ld"), bg = Sx.blueSoft, borderColor = Sx.blue.copy(alpha = 0.4f)) {
                    SxRow(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.LocalShipping, null, tint = Sx.blue)
                        SxText(s(lang, S.reach_other_wilaya), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Sx.blue)
                    }
                    SxText(s(lang, S.reach_ld_open, to), fontSize = 12.sp, color = Sx.gray600)
                    // The label text is built from suggestedPrice formatted by dzdF, and tapping
                    // the button calls onLd.
                    SxButton(s(lang, S.reach_ld_open, dzdF(suggestedPrice)), { onLd() }, fullWidth = true, icon = Icons.Default.LocalShipping, testTag = "reach_ld_cta")
                    SxButton(s(lang, S.reach_change_destination), onChangeDestination, variant = SenderBtnVariant.Ghost,
                        fullWidth = true, icon = Icons.Default.Edit)
                }
            } else {
                SxCard(Modifier.testTag("reach_panel_closed"), bg = Sx.redSoft, borderColor = Sx.red.copy(alpha = 0.4f)) {
                    SxRow(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.Error, null, tint = Sx.red)
                        SxText(s(lang, S.reach_other_wilaya), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Sx.red)
                    }
                    // The closed message names both the origin and the destination wilaya.
                    SxText(s(lang, S.reach_ld_closed, from, to), fontSize = 12.sp, color = Sx.gray600)
                    SxButton(s(lang, S.reach_change_destination), onChangeDestination, variant = SenderBtnVariant.Default,
                        fullWidth = true, testTag = "reach_change_dest")
                }
            }
        }
        is ReachState.TooFar -> {
            SxCard(Modifier.testTag("reach_panel_far"), bg = Sx.redSoft, borderColor = Sx.red.copy(alpha = 0.4f)) {
                SxRow(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.Error, null, tint = Sx.red)
                    SxText(s(lang, S.reach_too_far), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Sx.red)
                }
                // The distance reach.km goes into the message. Like the closed-wilaya card, this
                // card only offers a destination change and uses the same reach_change_dest test
                // tag.
                SxText(s(lang, S.reach_too_far_msg, reach.km), fontSize = 12.sp, color = Sx.gray600)
                SxButton(s(lang, S.reach_change_destination), onChangeDestination, variant = SenderBtnVariant.Default,
                    fullWidth = true, testTag = "reach_change_dest")
            }
        }
    }
}
