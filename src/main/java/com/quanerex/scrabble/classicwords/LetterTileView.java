/*
 * Draws one letter string, centred in a square view one board cell wide. The paint and the text
 * position are static, so every tile shares them. updateMetrics must run after the cell size is
 * known and before tiles draw; until then textX is 0 and textY is 50. Positioning goes through the
 * base class's moveToCell, and touches are not consumed.
 */
package com.quanerex.scrabble.classicwords;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class LetterTileView extends LetterViewBase {

    /**
     * Only textY has an initial value. textX stays 0 until computeTextMetrics runs.
     */
    private static float textX, textY = 50;
    private static Paint textPaint = new Paint();
    private String text;

    static {
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(false);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public LetterTileView(GameActivity activity, int column, int row,
                          String text) {
        super(activity, column, row);
        this.text = text;
    }

    /**
     * Sets the text size to 48% of the cell and finds the baseline from the height of "DW". For a
     * cell of 100 px and glyph bounds 34 px tall, textY = 100 - (100 - 34) / 2 = 67, which centres
     * the glyphs vertically, and textX = 50.
     */
    private static void computeTextMetrics() {
        textPaint.setTextSize(LetterViewBase.cellSize * 0.48f);
        Rect r = new Rect();
        textPaint.getTextBounds("DW", 0, 2, r);
        float em = LetterViewBase.cellSize;
        textY = em - (em - Math.abs(r.top - r.bottom)) / 2f;

        textX = LetterViewBase.cellSize / 2f;
    }

    /**
     * Must be called again whenever LetterViewBase.cellSize changes, because all tiles read the
     * static values set here.
     */
    public static void updateMetrics() {
        computeTextMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(text, textX, textY, textPaint);
    }

    /**
     * Re-places the tile in its column and row, for example after the board is resized.
     */
    public void recalculate() {
        moveToCell();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the views underneath.
        return false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * Overrides whatever the parent allowed, so the view is always exactly one cell square,
     * truncated to whole pixels.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float measuredWidth = LetterViewBase.cellSize;
        float measuredHeight = LetterViewBase.cellSize;
        setMeasuredDimension((int) measuredWidth, (int) measuredHeight);
    }
}
