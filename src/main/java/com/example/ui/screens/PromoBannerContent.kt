/*
 * Shows a promo banner as a padded, left-aligned column: an optional badge, a bold title and an
 * optional subtitle, each kept to one line. The badge and subtitle are left out when their text is
 * blank, so whitespace-only values leave no empty space.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.PromoBannerItem

/** The banner's badge text, dark and bold inside its rounded chip. */
@Composable
fun PromoBadgeContent(promoBanner: PromoBannerItem) {
    Text(promoBanner.badge, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), fontSize = 10.sp,
        fontWeight = FontWeight.Bold, color = Color(0xFF21005D), maxLines = 1)
}

@Composable
fun PromoBannerContent(promoBanner: PromoBannerItem) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Blank means empty or whitespace only. The spacer is inside this branch, so the 4 dp gap
        // appears only when a badge is shown.
        if (promoBanner.badge.isNotBlank()) {
            // A 999 dp radius is clamped to half the badge's height, which fully rounds its ends.
            Surface(shape = RoundedCornerShape(999.dp), color = Color(0xFFF8B14F)) {
                PromoBadgeContent(promoBanner)
            }
            Spacer(Modifier.height(4.dp))
        }
        // The title is always drawn, even when empty. Long titles are cut with an ellipsis.
        Text(promoBanner.title, fontWeight = FontWeight.Bold, fontSize = 13.sp, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (promoBanner.subtitle.isNotBlank()) {
            // The 0.85 alpha makes the subtitle dimmer than the title.
            Text(promoBanner.subtitle, fontSize = 11.sp, color = Color.White.copy(alpha = 0.85f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
