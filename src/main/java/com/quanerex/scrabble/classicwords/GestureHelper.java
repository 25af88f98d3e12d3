package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection for the board: passes the touch events to a scale detector that reports to
 * the board's ZoomListener.
 */
public class GestureHelper {

    private final ScaleGestureDetector scaleDetector;

    public GestureHelper(Context context, ZoomListener listener) {
        scaleDetector = new ScaleGestureDetector(context, listener);
    }

    public boolean onTouch(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    /** True while a pinch is in progress, so the board is not dragged meanwhile. */
    public boolean isZooming() {
        return scaleDetector.isInProgress();
    }
}
