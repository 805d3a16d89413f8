/*
 * Late referral card: while the courier may still enter who referred them (ReferralLate.shows),
 * a code field and a validate button; the answer is worded by ReferralLate, and a success can be
 * closed.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.CourierJobsApi
import com.example.api.ReferralAnswer
import com.example.data.model.AppConditions
import com.example.ui.components.courier.CourierButton
import com.example.ui.theme.Compos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws the late-referral card only while ReferralLate.shows allows it at the current time. Its
 * input, error, busy flag and success text live in the ReferralLateState the caller passes in. The
 * validate button rejects a blank code locally. Otherwise it sends the code with the phone through
 * CourierJobsApi.lateReferral on the caller's scope and turns the answer into either a success
 * message or an error.
 */
@Composable
fun CourierReferralLateSection(
    courierInfo: CourierJobsApi.VerifyInfo?,
    phone: String,
    referralCredit: Double,
    lang: String,
    state: ReferralLateState,
    modifier: Modifier = Modifier,
    scope: CoroutineScope,
) {
    // The clock is read at composition time, and nothing here schedules a new composition for when
    // that moment passes.
    if (!ReferralLate.shows(courierInfo, state, System.currentTimeMillis())) return
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(16.dp).testTag("referral_late"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(Translations.get("referral_late_title", lang), fontWeight = FontWeight.Bold)
        val done = state.doneMessage
        if (done != null) {
            Text(done, color = Compos.Ok)
            TextButton(onClick = { state.closed = true }) { Text(Translations.get("referral_done_close", lang)) }
            return@Column
        }
        // With no positive credit the plain body is used. Otherwise toInt cuts the credit to whole
        // dinars, so 250.75 fills the template as 250.
        Text(
            if (referralCredit > 0) fmt(Translations.get("referral_late_body", lang), referralCredit.toInt())
            else Translations.get("referral_late_body_plain", lang)
        )
        // The deadline line appears only when courier info exists and carries referralLateUntilMs.
        courierInfo?.referralLateUntilMs?.let { Text(fmt(Translations.get("referral_late_until", lang), ReferralLate.day(it))) }
        OutlinedTextField(
            value = state.input,
            onValueChange = { state.input = AppConditions.cleanReferrerInput(it); state.error = null },
            label = { Text(Translations.get("referral_late_input", lang)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("referral_late_input"),
        )
        state.error?.let { Text(it, color = Compos.Bad) }
        CourierButton(
            Translations.get(if (state.busy) "referral_late_sending" else "referral_late_validate", lang),
            {
                // A blank code is refused before any call, so no request goes out for empty input.
                if (state.input.isBlank()) state.error = Translations.get("referral_err_empty", lang)
                else scope.launch {
                    // While busy is set, the button is disabled and shows the sending label. The
                    // flag is cleared as soon as the answer returns, before that answer is worded.
                    state.busy = true
                    val answer = CourierJobsApi.lateReferral(phone, state.input)
                    state.busy = false
                    // Only an Accepted answer counts as success; every other answer becomes an
                    // error text from ReferralLate.errorText.
                    if (answer is ReferralAnswer.Accepted) state.doneMessage = ReferralLate.successText(answer, lang, referralCredit)
                    else state.error = ReferralLate.errorText(answer, lang)
                }
            },
            Modifier.fillMaxWidth(), enabled = !state.busy, testTag = "referral_late_send",
        )
    }
}
