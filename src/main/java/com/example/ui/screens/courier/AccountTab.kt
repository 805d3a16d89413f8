/*
 * The ACCOUNT tab in its plain form: online switch, today's figures, balance, vehicle (with a
 * change request), certification, the late referral card, and the switch to the sender workspace.
 */
package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.VehicleType
import com.example.ui.components.BalanceDueCard
import com.example.ui.components.VerificationCard
import com.example.ui.components.CourierCertificationCard
import com.example.ui.components.CourierReferralLateSection
import com.example.ui.components.Translations
import com.example.ui.components.VehiclePicker
import com.example.ui.components.courierMoney
import com.example.ui.theme.Compos
import com.example.ui.viewmodel.DeliveryViewModel

/**
 * Shows either the main account list or a single AccountPage in its place. page == null means the
 * list.
 */
@Composable
fun AccountTab(
    data: AccountData,
    vm: DeliveryViewModel,
    onOnline: (Boolean) -> Unit,
    onSwitchToSender: () -> Unit,
    onRequestVehicle: (VehicleType) -> Unit,
) {
    val lang = data.lang
    // The switch follows driver.status from data, and only the exact value "ONLINE" counts as
    // online. Toggling it changes the display only once onOnline leads to new data.
    val online = data.driver.status == "ONLINE"
    var page by remember { mutableStateOf<AccountPage?>(null) }
    // When a page is open, it is drawn instead of the list and the function returns early; its
    // back button sets page to null. page is plain remember state, so it does not survive
    // recreation of the activity.
    page?.let { AccountPageContent(it, data, vm, onRequestVehicle) { page = null }; return }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("account_tab"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(data.driver.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text(data.driver.phone, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (online) localize(lang, "Online", "En ligne", "متصل") else localize(lang, "Offline", "Hors ligne", "غير متصل"),
                fontWeight = FontWeight.Bold, color = if (online) Compos.Ok else Compos.Muted, modifier = Modifier.weight(1f),
            )
            Switch(checked = online, onCheckedChange = onOnline, modifier = Modifier.testTag("account_online"))
        }
        Text(localize(lang, "Deliveries today: ", "Livraisons aujourd'hui : ", "توصيلات اليوم: ") + data.deliveriesToday)
        Text(localize(lang, "Earned today: ", "Gagné aujourd'hui : ", "أرباح اليوم: ") + courierMoney(data.earnings.todayDa, lang))
        Text(localize(lang, "Wallet: ", "Portefeuille : ", "المحفظة: ") + courierMoney(data.earnings.walletDa, lang))
        BalanceDueCard(data.balanceDue, lang)
        // The card counts as verified only when info is present and its verified flag is true.
        VerificationCard("COURIER", data.driver.name, data.driver.phone, data.info?.verified == true, lang)
        Text(Translations.get("your_vehicle", lang), fontWeight = FontWeight.Bold)
        data.pendingVehicle?.let {
            Text(localize(lang, "Change requested: ", "Changement demandé : ", "تغيير مطلوب: ") + Translations.get(it.labelKey, lang), color = Compos.Warn)
        }
        // The picker preselects the pending vehicle when one was requested, and the approved
        // vehicle otherwise.
        VehiclePicker(data.pendingVehicle ?: data.approvedVehicle, lang, onRequestVehicle)
        // The certificate shows the approved vehicle's label even while a change is pending.
        CourierCertificationCard(data.driver.name, data.driver.phone, Translations.get(data.approvedVehicle.labelKey, lang), data.certified, lang)
        CourierReferralLateSection(
            courierInfo = data.info, phone = data.driver.phone, referralCredit = data.referralCredit,
            lang = lang, state = data.referralLate, scope = data.scope,
        )
        // A link opens its page by setting page, which the early return above then draws.
        AccountPageLinks(lang) { page = it }
        OutlinedButton(onClick = onSwitchToSender, modifier = Modifier.fillMaxWidth().testTag("account_to_sender")) {
            Text(localize(lang, "Send a parcel instead", "Envoyer un colis plutôt", "إرسال طرد بدلاً من ذلك"))
        }
    }
}

/**
 * "fr" and "ar" pick their own string; any other code falls back to English.
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String =
    when (lang) { "fr" -> fr; "ar" -> ar; else -> en }
