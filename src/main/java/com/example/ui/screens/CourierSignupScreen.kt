/*
 * Two-step courier signup form that collects a phone number, then a full name, vehicle type and
 * optional referral code, and hands the result to the caller as a CourierRegistration. All form
 * state lives in local state holders inside CourierSignupScreen, and the visible step decides
 * which fields are drawn. Moving forward needs the phone check to pass, and finishing needs a
 * non-blank name. When the caller passes a refusal message, RoleRefusalPanel replaces the whole
 * form until the caller clears that message. SectionHeader, StepDots and PrimaryButton are small
 * layout helpers used only by the screen.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.data.model.AppConditions
import com.example.data.model.VehicleType
import com.example.ui.components.Translations
import com.example.ui.components.VehiclePicker
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierIcons
import com.example.ui.util.asciiDigits

/**
 * Courier self-signup: a phone step, then a details step (name, vehicle, optional referral).
 */
@Composable
fun CourierSignupScreen(
    lang: String,
    onRegistered: (CourierRegistration) -> Unit,
    modifier: Modifier = Modifier,
    roleRefusal: String? = null,
    onRoleRefusalDismiss: () -> Unit = {},
) {
    // Only the language code "ar" switches the layout to right-to-left. Every other value,
    // including unknown ones, stays left-to-right.
    val isRtl = lang == "ar"
    // State is held with remember, so it survives recomposition but starts again from the phone
    // step with empty fields whenever the screen leaves composition.
    var step by remember { mutableStateOf(SignupStep.PHONE) }
    // The prefilled "+213 " already holds 3 digits toward the 9-digit minimum checked by the
    // continue button, so with the prefix left in place the user needs at least 6 more.
    var phone by remember { mutableStateOf("+213 ") }
    var phoneError by remember { mutableStateOf(false) }
    var fullName by remember { mutableStateOf("") }
    var vehicle by remember { mutableStateOf(VehicleType.DEFAULT) }
    var nameError by remember { mutableStateOf(false) }
    // Optional referral code, sent with the registration.
    var referralCode by remember { mutableStateOf("") }

    // The direction is provided around the whole card so that text fields, icons and
    // Alignment.Start below all follow the chosen language.
    CompositionLocalProvider(
        LocalLayoutDirection provides
            if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr
    ) {
        // Scrolling comes before padding in the chain, so the 24dp inset belongs to the scrolled
        // content and long forms can still reach the finish button.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = Translations.get("c_signup_title", lang),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleLarge
            )

            // A non-null refusal takes priority over both steps, whatever step the user was on.
            if (roleRefusal != null) {
                Spacer(Modifier.height(20.dp))
                // The fix action first rewinds to the phone step and then notifies the caller. The
                // panel stays visible until the caller actually sets roleRefusal back to null.
                RoleRefusalPanel(lang, roleRefusal) {
                    step = SignupStep.PHONE
                    onRoleRefusalDismiss()
                }
                Spacer(Modifier.height(32.dp))
                // Leaving the Column here also skips the closing 32dp spacer at the bottom, which
                // is why the refusal branch adds its own gap just before.
                return@Column // early return: refusal panel takes the whole card
            }

            Spacer(Modifier.height(8.dp))
            // Passing the current step re-renders the dots each time the step changes.
            StepDots(current = step)
            Spacer(Modifier.height(20.dp))

            when (step) {
                SignupStep.PHONE -> {
                    SectionHeader(
                        title = Translations.get("signup_step_phone", lang),
                        hint = Translations.get("signup_phone_hint", lang)
                    )
                    // Each edit runs through asciiDigits and clears any earlier error, so the
                    // warning disappears as soon as the user starts correcting.
                    OutlinedTextField(
                        value = phone,
                        onValueChange = { phone = it.asciiDigits(); phoneError = false },
                        modifier = Modifier.fillMaxWidth().testTag("signup_phone_input"),
                        leadingIcon = {
                            Icon(Icons.Outlined.Phone, null,
                                tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        isError = phoneError,
                        singleLine = true
                    )
                    if (phoneError) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = Translations.get("signup_phone_invalid", lang),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // Counts every digit character anywhere in the text, ignoring plus signs and
                    // spaces. "+213 555 12 3" has 9 digits and advances, while "+213 5551" has 8
                    // and shows the error instead.
                    PrimaryButton(
                        text = Translations.get("signup_continue", lang), testTag = "signup_phone_continue", onClick = {
                            if (phone.filter { it.isDigit() }.length >= 9) step = SignupStep.DETAILS
                            else phoneError = true
                        }
                    )
                }
                // The phone value is kept as entered, so going back is possible only through the
                // refusal fix action, which resets the step to the phone step.
                SignupStep.DETAILS -> {
                    SectionHeader(
                        title = Translations.get("signup_step_review", lang),
                        hint = Translations.get("signup_details_hint", lang)
                    )
                    // Editing the name clears its error flag, just as the phone field does.
                    OutlinedTextField(
                        value = fullName,
                        onValueChange = { fullName = it; nameError = false },
                        modifier = Modifier.fillMaxWidth().testTag("signup_name_input"),
                        label = { Text(Translations.get("signup_full_name", lang)) },
                        isError = nameError,
                        singleLine = true
                    )
                    Spacer(Modifier.height(14.dp))
                    Text(
                        text = Translations.get("signup_vehicle", lang),
                        modifier = Modifier.align(Alignment.Start),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                    Spacer(Modifier.height(8.dp))
                    // The picker reports a choice through onPick, and only the vehicle's id goes
                    // into the registration.
                    VehiclePicker(vehicle, lang = lang, onPick = { vehicle = it })

                    Spacer(Modifier.height(14.dp))
                    Text(
                        text = Translations.get("referral_field", lang),
                        modifier = Modifier.fillMaxWidth().testTag("signup_referral_label"),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge
                    )
                    Spacer(Modifier.height(6.dp))
                    // Every keystroke is passed through AppConditions.cleanReferrerInput, so the
                    // stored code may differ from what was typed. The keyboard only suggests
                    // capital letters and does not enforce them.
                    OutlinedTextField(
                        value = referralCode,
                        onValueChange = { referralCode = AppConditions.cleanReferrerInput(it) },
                        modifier = Modifier.fillMaxWidth().testTag("signup_referral_input"),
                        leadingIcon = {
                            Icon(Icons.Outlined.CardGiftcard, null,
                                tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        },
                        supportingText = {
                            Text(
                                Translations.get("referral_hint", lang),
                                modifier = Modifier.testTag("signup_referral_hint")
                            )
                        },
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Characters,
                            keyboardType = KeyboardType.Text
                        ),
                        singleLine = true
                    )

                    // The name error is drawn below the referral field, right above the finish
                    // button, rather than next to the name input.
                    if (nameError) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = Translations.get("signup_name_required", lang),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // A blank or whitespace-only name only raises the error flag. Nothing is sent,
                    // and the user stays on the details step.
                    PrimaryButton(
                        text = Translations.get("signup_finish", lang), testTag = "signup_finish", onClick = {
                            if (fullName.isBlank()) {
                                nameError = true
                            } else {
                                // Phone and name are trimmed only at their ends, so inner spaces
                                // such as the one after the prefix are kept. The referral code
                                // goes through AppConditions.referrerToSend before it is sent.
                                onRegistered(
                                    CourierRegistration(
                                        phone = phone.trim(),
                                        fullName = fullName.trim(),
                                        vehicleType = vehicle.id,
                                        referralCode = AppConditions.referrerToSend(referralCode)
                                    )
                                )
                            }
                        }
                    )
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Shows a role refusal message with call, WhatsApp and fix actions.
 * Every CTA carries a stable testTag.
 */
@Composable
fun RoleRefusalPanel(lang: String, text: String, onFix: () -> Unit) {
    // The context is read during composition and captured by the button lambdas below.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth().testTag("role_refusal_panel"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            "⚠ $text",
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.errorContainer)
                .padding(16.dp)
                .testTag("role_refusal_text"),
            color = MaterialTheme.colorScheme.onErrorContainer,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )
        // runCatching swallows a failure to start the dialer, for example when no activity can
        // handle ACTION_DIAL, so the tap does nothing instead of crashing. NEW_TASK lets the start
        // work from a non-activity context.
        CourierButton(
            Translations.get("c_role_call", lang),
            { runCatching { context.startActivity(Intent(
                Intent.ACTION_DIAL, Uri.parse("tel:0555000000"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } },
            Modifier.fillMaxWidth(), CourierBtn.Green, icon = CourierIcons.phone,
            large = true,
            testTag = "role_call",
        )
        // Same pattern as the call button, opening a wa.me link with ACTION_VIEW and ignoring any
        // failure to launch it.
        CourierButton(
            Translations.get("c_role_wa", lang),
            { runCatching { context.startActivity(Intent(
                Intent.ACTION_VIEW, Uri.parse("https://wa.me/213555000000"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } },
            Modifier.fillMaxWidth(), CourierBtn.WhatsApp, icon = CourierIcons.message,
            large = true,
            testTag = "role_whatsapp",
        )
        // Unlike the two buttons above, this one passes no style or icon and gets extra top
        // padding to set it apart from the contact actions.
        CourierButton(
            Translations.get("c_reg_fix", lang),
            onFix, Modifier.fillMaxWidth().padding(top = 8.dp), testTag = "role_fix"
        )
    }
}

/**
 * Emits its three children straight into the caller's Column, so their horizontal placement comes
 * from that parent. The trailing 16dp spacer sets the gap before the step's first field.
 */
@Composable
private fun SectionHeader(title: String, hint: String) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onBackground,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleMedium
    )
    Spacer(Modifier.height(6.dp))
    Text(
        text = hint,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall
    )
    Spacer(Modifier.height(16.dp))
}

/** Step indicator: current step enlarged, passed steps filled. */
@Composable
private fun StepDots(current: SignupStep) {
    // Dots follow the declaration order of SignupStep entries. Every entry up to and including the
    // current one is filled, and only the current one is drawn 10dp instead of 8dp. With the first
    // step current, only the first dot is filled and enlarged.
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        SignupStep.entries.forEach { step ->
            val filled = step.ordinal <= current.ordinal
            val dotSize = if (step == current) 10.dp else 8.dp
            Box(
                modifier = Modifier
                    .size(dotSize)
                    .clip(CircleShape)
                    .background(
                        if (filled) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.outlineVariant
                    )
            )
        }
    }
}

/**
 * Full width with a 56dp minimum height. The testTag is applied to the Button itself, so tests
 * click the button and not its label.
 */
@Composable
private fun PrimaryButton(text: String, testTag: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .testTag(testTag),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}
