/*
 * Reloads the courier feed for the given context, passing force = true.
 */
package com.example.ui.screens

import android.content.Context

import com.example.ui.screens.courier.CourierFeedState

internal suspend fun reloadFeed(feed: CourierFeedState, context: Context) { feed.reload(context, force = true) }
