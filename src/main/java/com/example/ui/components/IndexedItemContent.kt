/*
 * Draws one rounded chip per entry in items, labelled with its icon and name. The chip whose index
 * equals the pager's current page gets accent colours and bold text. A tap starts an animated
 * scroll in scope, and that scroll changes currentPage, which recomposes the chips with the new
 * selection.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class IndexedItemContent(
    private val items: List<String>,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val theme: MenuThemeColors,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, itemIndex: Int) {
        with(itemScope) {
            val fam = items[itemIndex]
            // Chips and pages share one numbering, so chip 2 is drawn as selected while the pager
            // shows page 2.
            val sel = itemIndex == pagerState.currentPage
            Surface(
                onClick = {
                    scope.launch {
                        // The scroll suspends, so the click callback hands it to scope instead of
                        // running it directly.
                        pagerState.animateScrollToPage(itemIndex)
                    }
                },
                shape = RoundedCornerShape(99.dp),
                color = if (sel) theme.accent else theme.fond,
                border = BorderStroke(1.dp, if (sel) theme.accent else theme.bord),
            ) {
                Text(
                    text = "${FoodIcons.iconFor(fam)} $fam",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = if (sel) theme.accentEncre else theme.encre,
                    fontSize = 12.sp,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}
