/*
 * Renders a scrolling sign-up form that asks a sender for a name and phone number, and passes the
 * trimmed values to onSubmit only after local checks pass. Three remembered state values (name,
 * phone, err) are shared by the text fields and the submit handler: editing either field clears
 * err, and a failed check sets it to a translated message shown under the phone field. All visible
 * strings come from Translations for the given lang, and "ar" mirrors the whole layout
 * right-to-left.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.BrandContactFooter
import com.example.ui.components.Translations
import com.example.ui.util.asciiDigits

/**
 * Onboarding form for SENDER users — collects sender name + phone.
 */
@Composable
fun SenderVerificationScreen(
    lang: String,
    onSubmit: (name: String, phone: String) -> Unit,
    modifier: Modifier = Modifier,
    /**
     * Optional refusal reason, rendered as a prominent block above the
     * form fields. Null = no refusal shown.
     */
    refusal: String? = null
) {
    var name by remember { mutableStateOf("") }
    // The field starts prefilled, so its digits 2, 1 and 3 already count toward the nine-digit
    // check; submitting it untouched still fails, and six more digits are needed.
    var phone by remember { mutableStateOf("+213 ") }
    // Null means no message is shown; only the submit handler sets it, and any edit to either
    // field resets it.
    var err by remember { mutableStateOf<String?>(null) }
    // Forwards to Translations.get, which takes the key first and the language second, the reverse
    // of this helper's parameter order.
    fun tr(lang: String, key: String): String = Translations.get(key, lang)
    // Only the exact value "ar" gives right-to-left; every other language code falls back to
    // left-to-right.
    val dir = if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr
    // Everything inside, including the fields, their leading icons and the footer, inherits this
    // direction.
    CompositionLocalProvider(LocalLayoutDirection provides dir) {
        // Scrolling is applied before padding, so the 24dp padding sits inside the scrolled
        // content and moves with it.
        Column(
            modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(24.dp))
            Box(
                Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.Person, null, Modifier.size(32.dp), tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.height(12.dp))
            Text(
                tr(lang, "x_su_title"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                lineHeight = 34.sp
            )
            Spacer(Modifier.height(6.dp))
            Text(
                tr(lang, "x_su_sub"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center
            )

            // Refusal reason, shown before the name/phone fields.
            // Only rendered when a reason was supplied.
            if (refusal != null) {
                Spacer(Modifier.height(16.dp))
                // The test tag lets UI tests find the refusal block independently of its text.
                androidx.compose.material3.Surface(
                    Modifier.fillMaxWidth().testTag("sender_signup_refusal"),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.errorContainer
                ) {
                    Text(
                        refusal,
                        Modifier.padding(14.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        fontSize = 16.sp, fontWeight = FontWeight.SemiBold
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            // Clearing err on every keystroke removes a stale validation message as soon as the
            // user starts correcting the input.
            OutlinedTextField(
                value = name, onValueChange = { name = it; err = null },
                modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp).testTag("sender_signup_name"),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text(tr(lang, "x_su_name")) },
                leadingIcon = { Icon(Icons.Default.Person, null, Modifier.size(24.dp)) },
                singleLine = true
            )
            Spacer(Modifier.height(14.dp))
            // Each edit is passed through asciiDigits before being stored, and the stored result
            // is what the submit check later counts.
            OutlinedTextField(
                value = phone, onValueChange = { phone = asciiDigits(it); err = null },
                modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp).testTag("sender_signup_phone"),
                textStyle = MaterialTheme.typography.bodyLarge,
                label = { Text(tr(lang, "x_su_phone")) },
                leadingIcon = { Icon(Icons.Default.Phone, null, Modifier.size(24.dp)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true
            )
            if (err != null) {
                Spacer(Modifier.height(8.dp))
                // err is a delegated property, so Kotlin cannot smart-cast it after the null
                // check, and the non-null assertion is needed.
                Text(err!!, color = MaterialTheme.colorScheme.error, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }

            Spacer(Modifier.height(24.dp))
            // Validates name and phone (at least 9 digits) before submitting.
            val submit = remember(lang, onSubmit) {
                fun() {
                    // Trimming happens before both checks and before submitting, so surrounding
                    // spaces neither count nor reach the caller; for example " A " becomes "A",
                    // length 1, and fails the name check.
                    val n = name.trim(); val p = phone.trim()
                    when {
                        // Name is checked first, so at most one message shows and the phone error
                        // appears only once the name is valid.
                        n.length < 2 -> err = tr(lang, "x_su_err_name")
                        // Digits are counted anywhere in the string, ignoring spaces and the plus
                        // sign; "+213 55 12 34 5" holds ten digits and passes.
                        p.count { it.isDigit() } < 9 -> err = tr(lang, "x_su_err_phone")
                        else -> onSubmit(n, p)
                    }
                }
            }
            // The button is always enabled; validation happens on click rather than by disabling
            // it.
            Button(
                onClick = submit,
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("sender_signup_submit"),
                shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp)
            ) { Text(tr(lang, "x_continue"), fontSize = 18.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(28.dp))
            // The footer receives the same lang, so it follows the screen's language.
            BrandContactFooter(lang)
            Spacer(Modifier.height(32.dp))
        }
    }
}
