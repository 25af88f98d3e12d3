/*
 * Draws a short text label centred on a square board tile and ignores touches so they are not
 * consumed here. The text size and the baseline offset are static, so every label shares them.
 * updateMeasuresForTextPosition must run once _sizeWhenOnBoard is known, and again whenever it
 * changes. Until then, labels draw at a baseline of 50 with a horizontal centre of 0.
 */
package com.quanerex.scrabble.classicwords;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.MotionEvent;

public class TileLabelView extends LetterViewGeneric {

    /**
     * Offset from the tile's top edge to the text baseline, shared by all labels.
     */
    private static float  // Default value until computeTextPosition() is called
            _textBasePositionFromTopOfLetter = 50;
    private static float _middleOfTile;

    private static Paint _paintForSpecialTileText = new Paint();
    private String _txtSpecialTile;

    public static final float TILE_TO_SPECIAL_TEXT_RATIO = 0.48f;

    private static final String DEFAULT_LABEL_FOR_MEASURING = "DW";

    public TileLabelView(GameActivity parent, int rIndex, int cIndex, String textOnTile) {
        super(parent, rIndex, cIndex);
        this._txtSpecialTile = textOnTile;
    }
    
    /**
     * Scales the shared paint to the tile size and centres the measured "DW" height vertically
     * within the tile.
     */
    private static void computeTextPosition(){
        _paintForSpecialTileText.setTextSize(_sizeWhenOnBoard * TILE_TO_SPECIAL_TEXT_RATIO);
        Rect textBounds = new Rect();
        _paintForSpecialTileText.getTextBounds(DEFAULT_LABEL_FOR_MEASURING, 0, DEFAULT_LABEL_FOR_MEASURING.length(), textBounds);
        // Here the height is bounds.bottom minus bounds.top. With a tile size of 100 and a
        // measured height of 34, the margin is (100-34)/2 = 33, so the baseline is 100-33 = 67.
        _textBasePositionFromTopOfLetter = _sizeWhenOnBoard-((_sizeWhenOnBoard-(Math.abs(textBounds.top - textBounds.bottom)))/2.0f);
        _middleOfTile = _sizeWhenOnBoard/2.0f;
    }
    
    public static void updateMeasuresForTextPosition(){
        computeTextPosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(_txtSpecialTile, _middleOfTile, _textBasePositionFromTopOfLetter, _paintForSpecialTileText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's constraints and always reports a square the size of a board tile.
        setMeasuredDimension((int) _sizeWhenOnBoard, (int) _sizeWhenOnBoard);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed.
        return false;
    }

    public void repositionFromIds() {
        repositionFromIdsWhenOnBoard();
    }

    static {
        _paintForSpecialTileText.setColor(Color.WHITE);
        _paintForSpecialTileText.setAntiAlias(true);
        _paintForSpecialTileText.setFakeBoldText(false);
        _paintForSpecialTileText.setStyle(Style.FILL);
        _paintForSpecialTileText.setTextAlign(Align.CENTER);
    }


}
