/*
 * Renders the screen shown to a courier or sender account that is not yet cleared, from plain
 * inputs supplied by the caller. A few flags are derived from status, error and owedAmount, and
 * each visible part reads those flags: the status orb, title, body, refresh button, pending line,
 * referral slot, certification card, account card and support card. The only action is onRefresh;
 * the screen holds no state of its own beyond scroll position, so it changes only when the caller
 * recomposes it with new status, error or account values. Literal strings go through localize,
 * which covers English, French and Arabic.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.api.CourierAccount
import com.example.ui.components.CourierAccountCard
import com.example.ui.components.CourierCertificationCard
import com.example.ui.components.SupportContactCard
import com.example.ui.components.Translations
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt

/**
 * Shown to couriers / expéditeurs whose status is not approved: explains the
 * approval gate and lets the user re-check.
 *
 * Text is resolved from [lang] via translation keys or inline localized strings.
 */
@Composable
fun CourierApprovalPendingScreen(
    lang: String,
    courierName: String,
    status: String?,
    error: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    isSender: Boolean = false,
    owedAmount: Double = 0.0,
    courierPhone: String = "",
    courierVehicle: String = "",
    account: CourierAccount? = null,
    referralSlot: (@Composable () -> Unit)? = null
) {
    // A null status counts as still loading only when no error is flagged; with error true and
    // status null, the error branches win instead.
    val checking  = status == null && !error
    val rejected  = status == "REJECTED"
    // Suspended is a subset of rejected: a REJECTED status with a positive debt. REJECTED with
    // owedAmount 0.0 stays plain rejected.
    val suspended = status == "REJECTED" && owedAmount > 0
    val senderAccount = status == "SENDER_ACCOUNT"

    // Column content is centered vertically but the column also scrolls, so long content
    // (certification, account and support cards) can still be reached.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Status orb — spinner while checking, status icon otherwise.
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(
                    (if (rejected || error) MaterialTheme.colorScheme.error
                     else MaterialTheme.colorScheme.primary).copy(alpha = 0.12f)
                ),
            contentAlignment = Alignment.Center
        ) {
            // Only the loading state shows a spinner; every other state picks an icon below.
            if (checking) {
                CircularProgressIndicator(
                    modifier = Modifier.size(34.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            } else {
                // Icon choice follows a fixed priority: error first, then rejected or sender
                // account, then the check mark for a pending account.
                Icon(
                    imageVector = when {
                        error           -> Icons.Default.Warning
                        rejected || senderAccount -> Icons.Default.Info
                        else            -> Icons.Default.CheckCircle
                    },
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = if (rejected || error) MaterialTheme.colorScheme.error
                           else MaterialTheme.colorScheme.primary
                )
            }
        }

        Spacer(Modifier.height(18.dp))

        Text(
            text = when {
                // The branch order sets the priority: loading, then error, then suspended before
                // rejected, because every suspended account also matches rejected.
                checking  -> localize(lang, "Checking your status…", "Vérification de votre statut…", "جارٍ التحقق من حالتك…")
                error     -> Translations.get("c_approval_error_title", lang)
                suspended -> Translations.get("c_approval_suspended_title", lang)
                rejected  -> Translations.get("c_approval_rejected_title", lang)
                // A SENDER_ACCOUNT status gets its own title and body, and it also suppresses the
                // pending line, referral slot and certification card further down.
                senderAccount -> Translations.get("c_role_title_exp", lang)
                else      -> localize(
                    lang,
                    "Almost there, ${courierName}!",
                    "Presque, ${courierName} !",
                    "أوشكت, ${courierName}!"
                )
            },
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )

        Spacer(Modifier.height(10.dp))

        Text(
            text = when {
                // This body text follows the same priority as the title, so it always describes
                // the same state.
                checking  -> localize(lang, "One moment…", "Un instant…", "لحظة من فضلك…")
                error     -> localize(
                    lang,
                    "We couldn't reach the server. Check your connection and try again.",
                    "Serveur injoignable. Vérifiez votre connexion et réessayez.",
                    "تعذر الوصول إلى الخادم. تحقق من اتصالك وحاول مرة أخرى."
                )
                // The owed amount is formatted by courierMoney for the given language and inserted
                // into the suspended body template through fmt.
                suspended -> fmt(
                    Translations.get("c_approval_suspended_body", lang),
                    courierMoney(owedAmount, lang)
                )
                rejected  -> Translations.get("c_approval_rejected_body", lang)
                senderAccount -> Translations.get("fx_role_expediteur", lang)
                // isSender only matters once no status branch has matched, that is, for an account
                // that is still pending review.
                isSender  -> localize(
                    lang,
                    "You're all set! Shipora needs to approve your account before you can send parcels. This is usually quick — tap below to check again.",
                    "Vous êtes prêt ! Shipora doit approuver votre compte avant que vous puissiez envoyer des colis. C'est généralement rapide — appuyez ci-dessous pour vérifier.",
                    "أنت جاهز! يجب أن توافق Shipora على حسابك قبل أن تتمكن من إرسال الطرود. عادة ما يكون سريعًا — اضغط أدناه للتحقق مجددًا."
                )
                else      -> Translations.get("c_approval_waiting_body", lang)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )

        // Rejected and suspended accounts get no refresh button, so re-checking is offered only
        // for loading, error, sender-account and pending states.
        if (!rejected) {
            Spacer(Modifier.height(24.dp))
            // While loading, the button stays visible but disabled. This keeps the layout from
            // jumping and blocks repeated refresh calls until a result or an error arrives.
            Button(
                onClick = onRefresh,
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                enabled = !checking,
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(Translations.get("c_approval_check_again", lang), fontWeight = FontWeight.Bold)
            }
        }

        // Pending-review status line.
        if (!checking && !error && !rejected && !senderAccount) {
            Spacer(Modifier.height(14.dp))
            // The amber pending line appears only for a pending account that has finished loading,
            // regardless of isSender.
            Text(
                text = "⏳ ${Translations.get("c_approval_pending", lang)}",
                color = Color(0xFFB45309),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Optional referral content, only for transporter accounts awaiting approval.
        if (!isSender && !error && !rejected && !senderAccount) {
            // The referral slot is not gated on the loading state, so it already renders while the
            // status check is still running. It is skipped for sender users, errors, rejections
            // and sender-account statuses.
            referralSlot?.invoke()
        }

        // Certification card for transporters awaiting approval; hidden while checking.
        if (!isSender && !checking && !error && !rejected && !senderAccount) {
            Spacer(Modifier.height(20.dp))
            // The card is only built for non-sender users whose account has finished loading and
            // is pending, with no error, rejection or sender-account status.
            CourierCertificationCard(courierName, courierPhone, courierVehicle, false, lang, Modifier, true)
        }

        // Account statement for suspended couriers.
        if (suspended && account != null) {
            Spacer(Modifier.height(20.dp))
            // The statement needs both a suspended status and a non-null account. A suspended user
            // without account data sees only the debt in the body text.
            CourierAccountCard(
                account = account,
                lang = lang
            )
        }

        // Support contacts, hidden only while the initial check is still loading.
        if (!checking) {
            Spacer(Modifier.height(24.dp))
            // Support contacts appear in every settled state, including error and rejected, so a
            // blocked user always has someone to contact.
            SupportContactCard(lang = lang)
        }
    }
}

// ── Localization helper ────────────────────────────────────────────────────────
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
