/*
 * Suspends while the pager animates forward one page from currentPage.
 */
package com.example.ui.components

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
