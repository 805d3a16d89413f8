/*
 * Builds the paged menu storefront in Compose, with one swipeable page of dishes per family.
 * resolveMenuTheme turns an optional VitrineStyle into a MenuThemeColors palette, choosing a named
 * preset first, then custom hex colours, then the default. FoodMenuPagesView resolves that palette
 * once per vitrine and passes it down to every child. Its header strip, its tab row and its
 * HorizontalPager all read and drive the same PagerState, so arrows, tabs and swipes stay in sync.
 * Each page renders its dishes through DishLeaderRow. MenuBackground is a separate decorative
 * layer that uses only the palette's fond and accent.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.api.FoodMenuItem
import com.example.api.VitrineStyle
import kotlinx.coroutines.launch

// Vitrine « Pages » du menu : thèmes, fond décoratif, feuilletage par familles.

private val DefaultPagesTheme = MenuThemeColors(
    Color(0xFFF8F3F5), Color.White, Color(0xFF4F1427), Color(0xFF6B5A60),
    Color(0xFFE6D9DD), Color(0xFF9B2C4C), Color.White
)

/** Thèmes nommés (fond/carte/encre/douce/bord/accent/accentEncre). */
private val RestoCloudThemes: Map<String, MenuThemeColors> = buildMap {
    // Builds a light preset. The first argument becomes encre, and douce and bord are that same
    // colour at 72% and 16% alpha. couleur becomes the accent, and accentEncre is always white.
    fun light(accent: Long, couleur: Long, fond: Long) = MenuThemeColors(
        fond = Color(fond), carte = Color.White, encre = Color(accent),
        douce = Color(accent).copy(alpha = 0.72f), bord = Color(accent).copy(alpha = 0.16f),
        accent = Color(couleur), accentEncre = Color.White
    )
    // Builds a dark preset with fixed light ink, muted text and border colours. accentEncre is
    // picked from the accent's luminance: above 0.45 gives the dark ink, otherwise white, so text
    // on accent-coloured chips keeps contrast.
    fun dark(fond: Long, couleur: Long, carte: Long) = MenuThemeColors(
        fond = Color(fond), carte = Color(carte), encre = Color(0xFFF4EFE6),
        douce = Color(0xFFB7B0A5), bord = Color(0xFF333942),
        accent = Color(couleur), accentEncre = if (Color(couleur).luminance() > 0.45f) Color(0xFF141416) else Color.White
    )
    // Keys are all lowercase because resolveMenuTheme lowercases the requested theme name before
    // lookup, so "Gastro" and "gastro" resolve to the same preset.
    put("resto", light(0xFF4F1427, 0xFF9B2C4C, 0xFFF8F3F5))
    put("bistrot", light(0xFF5A1A2A, 0xFFC2613F, 0xFFF6EFE3))
    put("gastro", dark(0xFF141416, 0xFFC9A24A, 0xFF202024))
    put("bio", light(0xFF4A5A34, 0xFF7F9A6C, 0xFFFAF7F1))
    put("street", light(0xFF9B3B22, 0xFFE23D28, 0xFFFFF8EF))
    put("mer", light(0xFF0F2D4D, 0xFF2A7FB8, 0xFFF3F6F8))
    put("cafe", light(0xFF5C3A3F, 0xFFC97C8A, 0xFFFBF5F3))
    put("oliveraie", light(0xFF143F27, 0xFF1F5D3A, 0xFFFBF8F3))
    put("ardoise", light(0xFF1B2E39, 0xFF2F4858, 0xFFF5F7F7))
    put("terracotta", light(0xFF7A3320, 0xFFA8492C, 0xFFFBF3EC))
    put("bordeaux", light(0xFF55121D, 0xFF7A2230, 0xFFFAF4F5))
    put("ocean", light(0xFF0C3B40, 0xFF14545B, 0xFFF2F8FA))
    put("safran", light(0xFF6B3306, 0xFF93480B, 0xFFFCF6E9))
    put("rose", light(0xFF571627, 0xFF7C2D45, 0xFFFBF4F5))
    put("menthe", light(0xFF0C4531, 0xFF14654A, 0xFFF1FAF5))
    put("lavande", light(0xFF33215A, 0xFF4C357E, 0xFFF7F4FB))
    put("sable", light(0xFF573F0D, 0xFF7A5A18, 0xFFFAF5EA))
    put("minuit", dark(0xFF14181C, 0xFFE0B95F, 0xFF1B2027))
    put("foret", dark(0xFF101711, 0xFFA9C68E, 0xFF172019))
    put("graphite", dark(0xFF17171A, 0xFFE2A75F, 0xFF1F1F24))
    put("prune", dark(0xFF1A1418, 0xFFE2A58F, 0xFF231A20))
    put("nuit", dark(0xFF101720, 0xFF8FC2E8, 0xFF17212C))
    put("cacao", dark(0xFF191310, 0xFFE6B482, 0xFF221A15))
}

/**
 * Accepts only 6 or 8 hex digits after trimming and dropping one leading '#'. Any other length, or
 * text that fails to parse as base 16, returns the caller's fallback, so a bad field never throws.
 */
private fun parseHexColor(hex: String, fallback: Color): Color {
    val h = hex.trim().removePrefix("#")
    val value = when (h.length) {
        // Six digits carry no alpha, so an opaque alpha byte is OR-ed in: "#ABCDEF" becomes
        // 0xFFABCDEF. Eight digits are passed to Color as-is, which Compose reads as ARGB.
        6 -> h.toLongOrNull(16)?.let { 0xFF000000L or it }
        8 -> h.toLongOrNull(16)
        else -> null
    }
    return value?.let { Color(it) } ?: fallback
}

/** Résout la palette du menu : thème nommé > variables perso > défaut. */
fun resolveMenuTheme(vitrine: VitrineStyle?): MenuThemeColors {
    // Order of precedence: no vitrine gives the default, then a named preset, then custom
    // couleurs, then the default again if couleurs is absent.
    vitrine ?: return DefaultPagesTheme
    RestoCloudThemes[vitrine.theme.lowercase()]?.let { return it }
    val c = vitrine.couleurs ?: return DefaultPagesTheme
    val fond = parseHexColor(c.fond, DefaultPagesTheme.fond)
    // Darkness is judged on the parsed background, or on the default background when fond is
    // invalid. Luminance below 0.25 switches the fallbacks for ink and card to dark-theme values.
    val dark = fond.luminance() < 0.25f
    val encre = parseHexColor(c.encre, if (dark) Color(0xFFF4EFE6) else DefaultPagesTheme.encre)
    val accent = parseHexColor(c.accent, DefaultPagesTheme.accent)
    // Every field falls back on its own. douce and bord, when missing or invalid, are derived from
    // the final encre at 72% and 16% alpha. accentEncre follows the same 0.45 luminance rule as
    // the dark presets.
    return MenuThemeColors(
        fond, parseHexColor(c.carte, if (dark) Color(0xFF1F2228) else Color.White),
        encre, parseHexColor(c.douce, encre.copy(alpha = 0.72f)),
        parseHexColor(c.bord, encre.copy(alpha = 0.16f)),
        accent, parseHexColor(c.accentEncre, if (accent.luminance() > 0.45f) Color(0xFF141416) else Color.White)
    )
}

/** Fond décoratif du menu. */
@Composable
fun MenuBackground(fond: String, theme: MenuThemeColors, modifier: Modifier = Modifier) {
    // The Box always paints the solid fond colour. The pattern is drawn on top of it at 8.5%
    // accent opacity.
    Box(modifier.background(theme.fond)) {
        // "uni" or a blank name stops before the Canvas is composed, leaving only the flat
        // background.
        if (fond == "uni" || fond.isBlank()) return@Box
        Canvas(Modifier.fillMaxSize()) {
            val ink = theme.accent.copy(alpha = 0.085f)
            // All spacing derives from a 36 dp step converted to pixels. Stroke widths and dot
            // radii below are raw pixels, so they do not scale with density.
            val step = 36.dp.toPx()
            // The when has no else branch, so an unrecognised pattern name composes an empty
            // Canvas over the plain background.
            when (fond) {
                "lignes" -> {
                    var y = 0f
                    // Horizontal rules spaced 0.75 step apart, which is 27 dp, starting at the top
                    // edge.
                    while (y < size.height) { drawLine(ink, Offset(0f, y), Offset(size.width, y), 1.2f); y += step * 0.75f }
                }
                "carreaux" -> {
                    var x = 0f; while (x < size.width) { drawLine(ink, Offset(x, 0f), Offset(x, size.height), 1f); x += step }
                    var y = 0f; while (y < size.height) { drawLine(ink, Offset(0f, y), Offset(size.width, y), 1f); y += step }
                }
                "relief", "occidental" -> {
                    // The circle grid runs one step past the width and height, so shapes cut by
                    // the edges still fill the border instead of leaving gaps.
                    var y = 0f; val r = step * 0.65f
                    while (y < size.height + step) { var x = 0f
                        while (x < size.width + step) { drawCircle(ink, r, Offset(x, y), style = Stroke(1.2f)); x += step * 1.1f }
                        y += step * 1.1f
                    }
                }
                "zellige", "oriental" -> {
                    val r = step * 0.48f; var y = 0f; var row = 0
                    while (y < size.height + step) {
                        // Odd rows shift by half a step and rows sit 0.85 step apart, giving a
                        // staggered diamond lattice. Each diamond is drawn as four lines around
                        // its centre at radius r.
                        var x = if (row % 2 == 0) 0f else step * 0.5f
                        while (x < size.width + step) {
                            drawLine(ink, Offset(x, y - r), Offset(x + r, y), 1.2f)
                            drawLine(ink, Offset(x + r, y), Offset(x, y + r), 1.2f)
                            drawLine(ink, Offset(x, y + r), Offset(x - r, y), 1.2f)
                            drawLine(ink, Offset(x - r, y), Offset(x, y - r), 1.2f)
                            // Only "zellige" adds a small centre circle of radius r × 0.25.
                            // "oriental" draws the bare diamonds.
                            if (fond == "zellige") drawCircle(ink, r * 0.25f, Offset(x, y), style = Stroke(1f))
                            x += step
                        }
                        y += step * 0.85f; row++
                    }
                }
                "grain", "trame" -> {
                    // "grain" uses a denser grid than "trame" (0.45 versus 0.65 step). Dots start
                    // half a gap in from the edges, so the pattern is inset evenly.
                    val gap = if (fond == "grain") step * 0.45f else step * 0.65f
                    var y = gap * 0.5f
                    while (y < size.height) { var x = gap * 0.5f
                        while (x < size.width) { drawCircle(ink, 1.6f, Offset(x, y)); x += gap }
                        y += gap
                    }
                }
            }
        }
    }
}

/** Vitrine PAGES : une page par famille, sous une barre d'onglets défilants. */
@Composable
fun FoodMenuPagesView(
    familles: List<String>,
    itemsByFamille: Map<String, List<FoodMenuItem>>,
    popular: Set<Int>,
    vitrine: VitrineStyle?,
    lang: String,
    open: Boolean,
    headerContent: @Composable () -> Unit,
    onSelectItem: (FoodMenuItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on vitrine, so the palette is recomputed only when the style object changes, not on
    // every page swipe.
    val theme = remember(vitrine) { resolveMenuTheme(vitrine) }
    val scope = rememberCoroutineScope()
    // At least one page, because a pager needs a positive count. The empty case never reaches the
    // pager thanks to the early return below.
    val pageCount = familles.size.coerceAtLeast(1)
    val pagerState = rememberPagerState(pageCount = { pageCount })

    // When the family list changes and the remembered page index now lies past the end, the pager
    // jumps back to the first page. For example, being on page 5 when the list shrinks to 3
    // families resets it to page 0.
    LaunchedEffect(familles) {
        if (pagerState.currentPage >= pageCount) pagerState.scrollToPage(0)
    }

    Column(modifier.fillMaxSize().testTag("resto_menu_pages")) {
        // With no families, only the caller's header is shown, in a scrollable column. No tabs and
        // no pager are built.
        if (familles.isEmpty()) {
            LazyColumn(Modifier.fillMaxSize()) { item { headerContent() } }
            return@Column
        }
        // getOrNull guards the brief window before the LaunchedEffect above resets an out-of-range
        // page. During that window the title is empty.
        val currentFam = familles.getOrNull(pagerState.currentPage) ?: ""
        Surface(Modifier.fillMaxWidth(), color = theme.carte, border = BorderStroke(1.dp, theme.bord)) {
            Column(Modifier.padding(vertical = 8.dp)) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically) {
                    // The onClick guard repeats the enabled check so a tap already in flight
                    // cannot scroll below page 0. The tint is dimmed whenever the button is
                    // disabled.
                    IconButton(onClick = { if (pagerState.currentPage > 0) scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) } },
                        modifier = Modifier.size(34.dp), enabled = pagerState.currentPage > 0) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null,
                            tint = if (pagerState.currentPage > 0) theme.accent else theme.douce.copy(alpha = 0.35f))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Surface(shape = RoundedCornerShape(99.dp), color = theme.accent) {
                            // Page counter, zero-padded to two digits: page index 2 of 12 families
                            // shows "03 / 12".
                            Text("%02d / %02d".format(pagerState.currentPage + 1, familles.size), Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                color = theme.accentEncre, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                        Text("${FoodIcons.iconFor(currentFam)} $currentFam",
                            color = theme.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                    }
                    IconButton(onClick = { if (pagerState.currentPage < familles.lastIndex) scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) } },
                        modifier = Modifier.size(34.dp), enabled = pagerState.currentPage < familles.lastIndex) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
                            tint = if (pagerState.currentPage < familles.lastIndex) theme.accent else theme.douce.copy(alpha = 0.35f))
                    }
                }
                LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tabs are indexed in the same order as the pager pages. The tab whose index
                    // equals currentPage is filled with the accent colour, and tapping a tab
                    // animates the pager to that index.
                    itemsIndexed(familles) { index, fam ->
                        val selected = pagerState.currentPage == index
                        Surface(shape = RoundedCornerShape(99.dp), color = if (selected) theme.accent else theme.carte,
                            border = if (selected) null else BorderStroke(1.dp, theme.bord),
                            modifier = Modifier.clickable { scope.launch { pagerState.animateScrollToPage(index) } }) {
                            Text(FoodIcons.iconFor(fam) + " " + fam, Modifier.padding(horizontal = 11.dp, vertical = 6.dp),
                                color = if (selected) theme.accentEncre else theme.douce, fontSize = 12.sp,
                                fontWeight = FontWeight.Bold, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
        // The pager takes all height left under the header strip. Each page holds its own
        // LazyColumn, so each family scrolls on its own.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { pageIdx ->
            val fam = familles[pageIdx]; val plats = itemsByFamille[fam] ?: emptyList()
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
                // The caller's header appears only on the first page, above that page's title
                // block.
                if (pageIdx == 0) item(key = "header_${pageIdx}") { headerContent() }
                item(key = "cat_title_${pageIdx}") {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("%02d".format(pageIdx + 1), color = theme.accent, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                            HorizontalDivider(Modifier.width(28.dp), thickness = 1.5.dp, color = theme.accent.copy(alpha = 0.45f))
                            Text("${plats.size}", color = theme.douce, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(FoodIcons.iconFor(fam) + " " + fam, color = theme.encre, fontSize = 24.sp,
                            fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                        // The tagline and opening hours appear only on page 0, and only the
                        // non-blank ones are joined with " · ". For example, a tagline with blank
                        // hours shows the tagline alone.
                        val accroche = vitrine?.accroche ?: ""; val horaires = vitrine?.horaires ?: ""
                        if (pageIdx == 0 && (accroche.isNotBlank() || horaires.isNotBlank())) {
                            Spacer(Modifier.height(4.dp))
                            Text(listOf(accroche, horaires).filter { it.isNotBlank() }.joinToString(" · "), color = theme.douce, fontSize = 12.sp)
                        }
                        Spacer(Modifier.height(8.dp))
                        HorizontalDivider(thickness = 1.dp, color = theme.bord)
                    }
                }
                // Keys combine the page index with idProduit. idProduit must be unique within one
                // family, because LazyColumn rejects duplicate keys.
                items(plats.size, key = { "page_${pageIdx}_${plats[it].idProduit}" }) { index ->
                    val item = plats[index]; val isPop = item.idProduit in popular
                    DishLeaderRow(
                        item = item, famille = fam, popular = isPop, open = open, theme = theme, lang = lang,
                        onClick = { onSelectItem(item) },
                    )
                }
            }
        }
    }
}

/** Ligne de plat Pages : nom, prix, puis description et suppléments ; vignette et bouton d'ajout à droite. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DishLeaderRow(
    item: FoodMenuItem,
    famille: String,
    popular: Boolean,
    open: Boolean,
    theme: MenuThemeColors,
    lang: String,
    onClick: () -> Unit,
) {
    // A dish can be ordered only if it is available and the menu is open. An available dish in a
    // closed menu keeps full opacity but is not clickable and has no add button.
    val active = item.disponible && open
    // Portioned dishes show the translated "from" label, or "Dès" when the translation is blank,
    // followed by prixDes. Other dishes show prix alone.
    val priceText = if (item.enParts) "${Translations.get("from_price", lang).ifBlank { "Dès" }} ${courierMoney(item.prixDes, lang)}"
    else courierMoney(item.prix, lang)
    // clip comes before clickable so the press ripple follows the 14 dp rounded shape. Unavailable
    // dishes are dimmed to 55% opacity.
    Surface(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 5.dp)
            .alpha(if (item.disponible) 1f else 0.55f)
            .clip(RoundedCornerShape(14.dp)).clickable(enabled = active, onClick = onClick),
        shape = RoundedCornerShape(14.dp), color = theme.carte, border = BorderStroke(1.dp, theme.bord)
    ) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text((if (popular) "★ " else "") + item.designation, Modifier.fillMaxWidth(), color = theme.encre, fontSize = 15.sp,
                    fontWeight = FontWeight.Bold, lineHeight = 19.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(2.dp))
                Text(priceText, color = theme.accent, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                if (item.description.isNotBlank()) {
                    Spacer(Modifier.height(3.dp))
                    Text(item.description, color = theme.douce, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                if (item.supplements.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        // At most five supplement chips are shown. The price suffix is added only
                        // when the supplement costs more than zero.
                        item.supplements.take(5).forEach { sup ->
                            Surface(shape = RoundedCornerShape(99.dp), color = theme.fond, border = BorderStroke(1.dp, theme.bord)) {
                                val label = if (sup.prix > 0.0) sup.designation + " +" + courierMoney(sup.prix, lang) else sup.designation
                                Text(label, Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                    color = theme.douce, fontSize = 10.sp, maxLines = 1)
                            }
                        }
                        // The remaining count goes in one extra chip: eight supplements show five
                        // chips plus "+3".
                        if (item.supplements.size > 5) {
                            Surface(shape = RoundedCornerShape(99.dp), color = theme.fond, border = BorderStroke(1.dp, theme.bord)) {
                                Text("+${item.supplements.size - 5}", Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = theme.accent,
                                    fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                } else if (item.enParts) {
                    Spacer(Modifier.height(4.dp))
                    // This line appears only for portioned dishes without supplements. prixParts
                    // equal to "moyenne" gives the average-of-portions wording; any other value
                    // gives the most-expensive-flavour wording.
                    Text("🍕 2 à ${item.parts} parts · ${if (item.prixParts == "moyenne") "moyenne des parts" else "parfum le plus cher"}",
                        color = theme.douce, fontSize = 11.sp)
                }
            }
            // A fixed 56 dp thumbnail. Without an image URL it shows an emoji looked up from the
            // dish name, then from the family when that lookup is blank.
            Box(Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)).background(theme.fond), contentAlignment = Alignment.Center) {
                if (!item.imageUrl.isNullOrBlank()) {
                    AsyncImage(model = item.imageUrl, contentDescription = item.designation, modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop)
                } else {
                    Text(FoodIcons.iconFor(item.designation).ifBlank { FoodIcons.iconFor(famille) }, fontSize = 24.sp)
                }
            }
            // The add button calls the same onClick as the row, so both routes lead to
            // onSelectItem.
            if (active) {
                Surface(onClick = onClick, modifier = Modifier.size(34.dp), shape = CircleShape, color = theme.accent) {
                    Box(contentAlignment = Alignment.Center) { Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp), tint = theme.accentEncre) }
                }
            }
        }
    }
}

/**
 * Draws one dashed horizontal line at 72% of its height, with 4 px dashes, 6 px gaps and a 2 px
 * stroke, in the given colour.
 */
@Composable
private fun DottedLeader(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val y = size.height * 0.72f
        drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = 2f,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 6f), 0f))
    }
}
