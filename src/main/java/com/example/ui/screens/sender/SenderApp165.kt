/*
 * The sender workspace: the header chrome (bell, account) and the send flow, whose first step is
 * the "where" screen; the steps after it follow the chosen route.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

@Composable
fun SenderApp165(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    lang: String,
    unread: Int,
    onBell: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var step by rememberSaveable { mutableIntStateOf(1) }
    val chrome = SxChrome(unread, "", onBell, {}, lang)
    when (step) {
        1 -> WhereScreen(viewModel, lang, requests, chrome, onContinue = { step = 2 }, modifier)
        else -> {
            val pickup by viewModel.senderPickup.collectAsState()
            val dropoff by viewModel.senderDropoff.collectAsState()
            Column(modifier.fillMaxSize().testTag("send_step_2"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SxHeader(eyebrow = "${pickup.orEmpty()} → ${dropoff.orEmpty()}", chrome = chrome, step = 2 to 3)
                Column(Modifier.padding(16.dp)) {
                    SxButton(tr("x_back", lang), { step = 1 }, Modifier.fillMaxWidth(), kind = SxKind.SECONDARY)
                }
            }
        }
    }
}
