/*
 * Provides a round close button that is drawn on a canvas and stays hidden until show() is first
 * called. show() makes it visible, attaches a click listener that calls onClose, and calls
 * onClosable on every call. destroy() removes the listener and hides the button, so a later show()
 * sets the listener again. Exceptions in these steps and in the click callback are logged and not
 * rethrown, and each touch is reported before normal dispatch.
 */
package com.renlarix.sdk.vpaid

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.utils.dpToPx
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

/**
 * Round close button drawn over the ad.
 */
@SuppressLint("ViewConstructor")
internal class VpaidCloseButton(
    context: Context,
    /** Called each time [show] runs. */
    private val onClosable: () -> Unit,
    /** Called when the user taps the button. */
    private val onClose: () -> Unit,
) : View(context) {

    private companion object {
        const val SIZE_DP = 60
        const val CIRCLE_RADIUS_DP = 15
        const val CROSS_HALF_DP = 5
        const val CIRCLE_COLOR = 0x80808080.toInt()   // 50% transparent grey
        const val CROSS_STROKE_DP = 2
        const val BORDER_COLOR = 0xFF59B45C.toInt()
        const val BORDER_STROKE_DP = 1
        const val CONTENT_DESCRIPTION = "Close ad"
    }

    /**
     * This is public, and onMeasure passes measuring to super, so the size used comes from the
     * layout params the parent sets.
     */
    val sizePx: Int = dpToPx(SIZE_DP, context).toInt()
    private val circleRadiusPx: Float = dpToPx(CIRCLE_RADIUS_DP, context).toFloat()
    private val crossHalfPx: Float = dpToPx(CROSS_HALF_DP, context).toFloat()

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = CIRCLE_COLOR }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = BORDER_COLOR
        style = Paint.Style.STROKE
        // coerceAtLeast keeps the border at least one pixel wide even when the dp conversion
        // rounds down to zero on a low-density screen.
        strokeWidth = dpToPx(BORDER_STROKE_DP, context).coerceAtLeast(1).toFloat()
    }
    private val crossPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = dpToPx(CROSS_STROKE_DP, context).toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    init {
        // Hidden until show() is called.
        visibility = GONE
        contentDescription = CONTENT_DESCRIPTION
    }

    /** Reveal the button and start listening for taps. */
    fun show() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // The listener is set only on the change from hidden to visible, so repeated calls
            // don't set it again.
            if (visibility != VISIBLE) {
                visibility = VISIBLE
                setOnClickListener {
                    val clickStrategy = ExceptionHandlingStrategy.LogAndIgnore
                    // A throw from onClose is caught here, because the outer try in show() has
                    // already returned by the time a click runs.
                    try {
                        onClose()
                    } catch (e: Throwable) {
                        when (clickStrategy) {
                            ExceptionHandlingStrategy.LogAndIgnore ->
                                StabilityHelper.logException("[Automatically caught]", e)
                            ExceptionHandlingStrategy.Ignore -> Unit
                        }
                    }
                }
            }
            // Runs on every call, even when the button was already visible.
            onClosable()
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore ->
                    StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }

    /**
     * Hides the button and drops its click listener.
     */
    fun destroy() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // Because visibility goes back to GONE, a later show() passes the check above and sets
            // a new listener.
            setOnClickListener(null)
            visibility = GONE
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore ->
                    StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The zero-size branch is never taken.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        // Reports the touch, then dispatches it as usual
        DetectTouchUtils.viewOnTouch("com.renlarix", this, me)
        return super.dispatchTouchEvent(me)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The centre comes from the laid-out size, so the drawing stays centred however large the
        // parent makes the view.
        val cx = width / 2f
        val cy = height / 2f

        // Filled circle
        canvas.drawCircle(cx, cy, circleRadiusPx, circlePaint)

        // Thin border
        canvas.drawCircle(cx, cy, circleRadiusPx - borderPaint.strokeWidth / 2, borderPaint)

        // Cross lines
        val half = crossHalfPx
        // Each diagonal spans two crossHalfPx in both x and y; with 5 dp that is a 10 dp square
        // centred on (cx, cy).
        canvas.drawLine(cx - half, cy - half, cx + half, cy + half, crossPaint)
        canvas.drawLine(cx - half, cy + half, cx + half, cy - half, crossPaint)
    }

}
