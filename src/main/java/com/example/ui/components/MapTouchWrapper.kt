/*
 * Keeps a scrolling parent from taking a gesture that starts inside this view. Down and move
 * events ask the parent not to intercept, and up or cancel gives interception back.
 */
package com.example.ui.components

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Conteneur Android qui empêche tout parent de voler
 * le geste : à chaque toucher sur la carte, le parent s'écarte (requestDisallowInterceptTouchEvent).
 * Quand le geste se termine, il reprend la main normalement.
 */
class MapTouchWrapper(context: Context) : FrameLayout(context) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        // Children still get every event after the parent request, including the final up or
        // cancel.
        return super.dispatchTouchEvent(ev)
    }
}
