/*
 * A standalone letter tile that paints its own background bitmap, letter and score, sized from a
 * width passed in rather than from the board geometry. It starts locked, each touch-down flips the
 * locked flag and redraws, and while unlocked an overlay image covers the middle of the tile. No
 * transition drawable is ever built here, so setLocked is overridden to change only the flag.
 */
package com.quanerex.scrabble.classicwords;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class BlankLetterView extends LetterView {

    private final Bitmap overlay;

    public BlankLetterView(GameActivity context, char let, float scaledWidth) {
        super(context);

        locked = true;

        // initPaints must run before setLetter, which sets the typeface on textPaint, and
        // updatePaint needs the static theme to be set already.
        initPaints();
        updatePaint();

        // These use the same ratios LetterView applies to enlarged tiles, but relative to
        // scaledWidth. For example, 100 gives text centred at x 45 with its baseline at 76.5 and
        // size 70.
        textX = scaledWidth * 0.45f;
        textY = scaledWidth * 0.765f;
        textPaint.setTextSize(scaledWidth * 0.7f);
        scoreOffset = scaledWidth * 0.89f;
        scorePaint.setTextSize(scaledWidth * 0.7f * 0.37f);

        bitmap = theme.letterBitmap;
        overlay = BitmapFactory.decodeResource(getResources(), R.drawable.blue_overlay);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        isBlank = (let == '?');
        setLetter(let);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
        // The overlay fills the square from 15% to 85% of the width and ignores the height, so it
        // assumes a square view.
        if (!locked) {
            int rightBorder = (int) (getWidth() * 0.85);
            int leftBorder = (int) (getWidth() * 0.15);
            Rect rect = new Rect(leftBorder, leftBorder, rightBorder, rightBorder);
            canvas.drawBitmap(overlay, null, rect, bitmapPaint);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Every event is consumed, so none of LetterView's drag handling runs and only the press
        // toggles the lock.
        if (action == MotionEvent.ACTION_DOWN) {
            setLocked(!locked);
            invalidate();
        }

        return true;
    }

    @Override
    public void setLocked(boolean L) {
        locked = L;
    }

    protected void drawBackground(Canvas canvas) {
        Rect rect = new Rect();
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
    }
}
