/*
 * The small design kit of the sender screens: shapes, text and money helpers, the step header with
 * the bell and the account avatar, buttons, chips, cards and the site tokens that the second
 * "where" design reads from composition locals. Texts that no table holds live in S, one
 * trilingual entry each, read through s(lang, entry, args).
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.t3
import com.example.ui.theme.Compos
import com.example.ui.util.RefusalTexts

/**
 * Cards use the larger radius and are clipped and bordered with it; buttons use sxShapeSmall.
 */
internal val SxShape: Shape = RoundedCornerShape(18.dp)
internal val sxShapeSmall: Shape = RoundedCornerShape(12.dp)

/** Muted ink of small glyphs. */
internal val Ink3 = Color(0xFF6B7280)

/** Text styles of the kit, as type.heading.compact. */
internal object type {
    // Text styles are reached as type.heading.compact: 18 sp bold.
    object heading {
        val compact = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The icon of the "where" step.
 */
internal object SxGlyph {
    val Where: ImageVector = Icons.Default.Place
}

/**
 * Ghost turns any kind into a text button. Default leaves the rendering to SxKind.
 */
enum class SenderBtnVariant { Default, Ghost }

/** Texts of the reach panel and the long-distance form, each in English, French and Arabic. */
internal object S {
    val reach_other_wilaya = t3("Another wilaya", "Autre wilaya", "ولاية أخرى")
    /**
     * Each %s is filled by s(lang, entry, args) with the first argument.
     */
    val reach_ld_open = t3(
        "This address is in %s: it travels as a long-distance delivery.",
        "Cette adresse est à %s : l'envoi part en longue distance.",
        "هذا العنوان في %s: يُرسل كتوصيل لمسافة طويلة.",
    )
    val reach_ld_cta = t3("Send long distance · %s", "Envoyer en longue distance · %s", "إرسال لمسافة طويلة · %s")
    /**
     * Positional placeholders keep the two places in the same argument order in all three
     * languages, whatever the word order.
     */
    val reach_ld_closed = t3(
        "Deliveries from %1\$s to %2\$s are not open yet.",
        "Les envois de %1\$s vers %2\$s ne sont pas encore ouverts.",
        "التوصيل من %1\$s إلى %2\$s غير متاح بعد.",
    )
    val reach_change_destination = t3("Change the destination", "Changer de destination", "تغيير الوجهة")
    val reach_too_far = t3("Too far for a city delivery", "Trop loin pour une course en ville", "بعيد جدًا لتوصيل داخل المدينة")
    val ld_pickup_code = t3("Pickup code (optional)", "Code de retrait (facultatif)", "رمز الاستلام (اختياري)")
    val ld_terms_accept = t3("I have read these rules", "J'ai lu ces règles", "قرأت هذه القواعد")
    /**
     * The distance is formatted with one decimal place.
     */
    val reach_too_far_msg = t3(
        "The drop-off is %.1f km away.",
        "L'arrivée est à %.1f km.",
        "نقطة الوصول على بعد %.1f كم.",
    )
}

/** The entry's text in [lang] (English when missing), filled with [args]. */
internal fun s(lang: String, entry: Map<String, String>, vararg args: Any?): String =
    fmt(entry[lang] ?: entry.getValue("en"), *args)

/** An amount in dinars, "—" when unknown. */
internal fun dzdF(v: Double?): String = v?.let { courierMoney(it, "fr") } ?: "—"

/**
 * The distance text comes from RefusalTexts.km. Arabic gets the Arabic unit, and every other
 * language gets " km".
 */
internal fun sxKm(km: Double, lang: String): String = RefusalTexts.km(km) + if (lang == "ar") " كم" else " km"

/**
 * This money format follows lang, whereas dzdF always formats with "fr".
 */
internal fun sxMoney(v: Double, lang: String): String = courierMoney(v, lang)

/** Step header: the eyebrow, its hint, the step count, and the bell and account from [chrome]. */
@Composable
internal fun SxHeader(
    eyebrow: String,
    hint: String? = null,
    chrome: SxChrome? = null,
    step: Pair<Int, Int>? = null,
    testTag: String? = null,
    onBack: (() -> Unit)? = null,
    backLabel: String? = null,
) {
    // The layout runs back button, then text column taking the remaining width, then the bell and
    // the avatar at the end.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) {
            // Without a backLabel the button shows an arrow.
            TextButton(onClick = onBack) { Text(backLabel ?: "←", fontWeight = FontWeight.Bold) }
        }
        Column(Modifier.weight(1f)) {
            // For example, step (2, 3) renders the label "2 / 3" above the eyebrow.
            step?.let { (n, of) -> SxLabel("$n / $of") }
            Text(eyebrow, fontSize = Sx.title, fontWeight = FontWeight.ExtraBold,
                modifier = if (testTag != null) Modifier.testTag(testTag) else Modifier)
            hint?.let { Text(it, fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        if (chrome != null) {
            IconButton(onClick = chrome.onBell, modifier = Modifier.testTag("sender_bell")) {
                // The badge appears only for a positive unread count and shows the number as it
                // is.
                BadgedBox(badge = { if (chrome.unread > 0) Badge { Text("${chrome.unread}") } }) {
                    Icon(Icons.Default.Notifications, null)
                }
            }
            Box(
                Modifier.size(40.dp).clip(CircleShape).background(Compos.PrimarySoft)
                    .clickable(onClick = chrome.onAccount).testTag("sender_account"),
                contentAlignment = Alignment.Center,
            ) { Text(chrome.initials.ifBlank { "?" }, fontWeight = FontWeight.Bold, color = Compos.Primary) }
        }
    }
}

@Composable
internal fun SxLabel(text: String) {
    // Labels are always shown upper-case, whatever case the caller passes.
    Text(text.uppercase(), fontSize = 12.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun SxButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    testTag: String? = null,
    kind: SxKind = SxKind.PRIMARY,
    variant: SenderBtnVariant? = null,
    fullWidth: Boolean = false,
    icon: ImageVector? = null,
) {
    // Every button is at least 52 dp tall. Full width and the test tag are added only when asked
    // for.
    var m = modifier.heightIn(min = 52.dp)
    if (fullWidth) m = m.fillMaxWidth()
    if (testTag != null) m = m.testTag(testTag)
    val content: @Composable RowScope.() -> Unit = {
        icon?.let { Icon(it, null, Modifier.size(20.dp)); Spacer(Modifier.width(8.dp)) }
        Text(label, fontSize = Sx.body, fontWeight = FontWeight.Bold)
    }
    when {
        // Precedence: the Ghost variant or TEXT kind gives a text button, SECONDARY gives an
        // outlined one, and every other kind is a filled button. For example, a Ghost DANGER
        // button renders as plain text without the red fill.
        variant == SenderBtnVariant.Ghost || kind == SxKind.TEXT ->
            TextButton(onClick, m, enabled, shape = sxShapeSmall, content = content)
        kind == SxKind.SECONDARY ->
            OutlinedButton(onClick, m, enabled, shape = sxShapeSmall, content = content)
        else -> Button(
            onClick, m, enabled, shape = sxShapeSmall, content = content,
            colors = when (kind) {
                // Only DANGER and WHATSAPP change the fill colour; PRIMARY keeps the theme's
                // button colours.
                SxKind.DANGER -> ButtonDefaults.buttonColors(containerColor = Sx.red)
                SxKind.WHATSAPP -> ButtonDefaults.buttonColors(containerColor = Sx.whatsApp)
                else -> ButtonDefaults.buttonColors()
            },
        )
    }
}

@Composable
internal fun SxChip(label: String, selected: Boolean, onClick: () -> Unit, testTag: String) {
    // The label always uses the small font size, and the test tag is required.
    FilterChip(selected, onClick, { Text(label, fontSize = Sx.small) }, Modifier.testTag(testTag))
}

@Composable
internal fun SxCard(modifier: Modifier = Modifier, bg: Color, borderColor: Color, content: @Composable ColumnScope.() -> Unit) {
    // Clipping comes before the background, so the fill follows the rounded shape. The border uses
    // the same shape, and the padding sits inside it.
    Column(
        modifier.fillMaxWidth().clip(SxShape).background(bg).border(BorderStroke(1.dp, borderColor), SxShape).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

@Composable
internal fun SxRow(
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: @Composable RowScope.() -> Unit,
) {
    // A Row with no modifier parameter, so it always wraps its content.
    Row(verticalAlignment = verticalAlignment, horizontalArrangement = horizontalArrangement, content = content)
}

@Composable
internal fun SxText(text: String, fontSize: TextUnit, fontWeight: FontWeight? = null, color: Color = Color.Unspecified) {
    // An Unspecified colour lets Text take its colour from the current style.
    Text(text, fontSize = fontSize, fontWeight = fontWeight, color = color)
}

/** Colors of the second "where" design. */
data class SiteTokens(
    val background: Color = Compos.Background,
    val surface: Color = Color.White,
    val textPrimary: Color = Compos.Text,
    val textSecondary: Color = Compos.Muted,
    val success: Color = Compos.Ok,
    val accent: Color = Compos.Primary,
)

/**
 * Screens outside a provider get SiteTokens() with these defaults. Being static, providing a new
 * value recomposes the whole subtree below it.
 */
val LocalSiteTokens = staticCompositionLocalOf { SiteTokens() }

/** The app language, for the screens that do not take it as a parameter. */
val LocalAppLanguage = staticCompositionLocalOf { "fr" }
