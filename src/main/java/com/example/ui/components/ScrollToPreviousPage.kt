/*
 * Suspends while the pager animates back one page from currentPage.
 */
package com.example.ui.components

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPreviousPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage - 1)
}
