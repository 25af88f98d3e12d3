/*
 * Sorts a view's touch stream into taps and drags and keeps the last finished gesture with its
 * event time. recentGesture prefers a touch still held within three seconds of going down, then a
 * completed gesture inside the caller's window, and otherwise returns NONE. consumeClickthrough
 * throttles on its own timestamp.
 */
package com.renlarix.sdk

import android.os.SystemClock
import android.view.MotionEvent
import kotlin.math.hypot

internal class TouchGestureTracker(private val touchSlop: Int) {

    private var lastGesture: TouchGesture = TouchGesture.NONE
    private var lastGestureTimestamp: Long = 0L
    private var lastClickthroughTimestamp: Long = 0L
    private var downX = 0f
    private var downY = 0f
    private var dragged = false
    private var touchInProgress = false
    private var downTimestamp = 0L

    fun onTouchEvent(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragged = false
                touchInProgress = true
                downTimestamp = ev.eventTime
            }
            // Any extra finger going down or up turns the gesture into a drag.
            MotionEvent.ACTION_POINTER_DOWN,
            MotionEvent.ACTION_POINTER_UP -> dragged = true
            MotionEvent.ACTION_MOVE -> trackMovement(ev)
            // A cancelled touch is stored as a drag, never as a tap.
            MotionEvent.ACTION_CANCEL -> {
                touchInProgress = false
                finishGesture(TouchGesture.DRAG, ev.eventTime)
            }
            MotionEvent.ACTION_UP -> {
                trackMovement(ev)
                touchInProgress = false
                finishGesture(gesture = if (dragged) TouchGesture.DRAG else TouchGesture.TAP, timestamp = ev.eventTime)
            }
        }
    }

    fun recentGesture(completedWindowMs: Long): TouchGesture {
        if (touchInProgress && isWithinWindow(downTimestamp, HELD_GESTURE_WINDOW_MS)) {
            return if (dragged) TouchGesture.DRAG else TouchGesture.TAP
        }
        return if (isWithinWindow(lastGestureTimestamp, completedWindowMs)) lastGesture else TouchGesture.NONE
    }

    fun consumeClickthrough(windowMs: Long): Boolean {
        // Grants at most one clickthrough per window. With a window of 1000 and the last grant at
        // 5000, a call at 5800 returns false, and a call at 6100 returns true and restarts the
        // window.
        return if (isWithinWindow(lastClickthroughTimestamp, windowMs)) {
            false
        } else {
            lastClickthroughTimestamp = SystemClock.uptimeMillis()
            true
        }
    }

    private fun trackMovement(ev: MotionEvent) {
        // With touchSlop 8, a move of 6,6 from the down point gives about 8.49, so the touch
        // becomes a drag.
        val distance = hypot((ev.x - downX).toDouble(), (ev.y - downY).toDouble()).toFloat()
        if (distance > touchSlop) {
            dragged = true
        }
    }

    private fun finishGesture(gesture: TouchGesture, timestamp: Long) {
        lastGesture = gesture
        lastGestureTimestamp = timestamp
    }

    private fun isWithinWindow(timestamp: Long, windowMs: Long): Boolean {
        // MotionEvent event times use the uptime clock, so they compare directly with
        // uptimeMillis.
        return SystemClock.uptimeMillis() - timestamp <= windowMs
    }

    companion object {
        const val HELD_GESTURE_WINDOW_MS = 3_000L
    }
}
