package com.quanerex.scrabble.classicwords;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

//===================================================================================
// LetterView_InDialog
//===================================================================================
@SuppressLint("ViewConstructor")
public class LetterView_InDialog extends LetterView {

    // Specific attributes for dialogs (relate to positionning of char & points in the dialog's tiles)
    //-----------------------------------------------------------------------------------------------
    public static final float TEXT_CENTER_IN_TILE = 0.45f;
    /**
     * Points sit at 89% of the tile on both axes, near the bottom-right corner. A 100px tile gives
     * (89,89).
     */
    public static final float TILE_TO_POINTS_ANCHOR = 0.89f; // Just next to side.
    /**
     * Character baseline at 76.5% of the tile height.
     */
    public static final float TILE_TO_CHAR_BOTTOM_RATIO = 0.765f;
    /**
     * Points text is 37% of the character size. A 100px tile gives 70px characters and about
     * 25.9px points.
     */
    public static final float charToPointsSizeRatio = 0.37f;

    private final Bitmap _deleteBitmap;

    public static float _sizeWhenOnRack;

    //----------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------
    public LetterView_InDialog(GameActivity context, char c, float usedSize) {
        super(context);
        // Dialog tiles start sticky. A tap toggles the state, and non-sticky tiles show the delete
        // icon.
        _isSticky = true;
        initPaintsCommonAttributes();
        // init paint's color depending on current theme
        updateBackgroundAndPaintsBasedOnStatus();

        // init paint's size depending on usedSize
        _textAnchorInTileX = usedSize * TEXT_CENTER_IN_TILE; // there is a bit of space on the border
        _textAnchorInTileY = usedSize * TILE_TO_CHAR_BOTTOM_RATIO;
        float _charSizeWhenOnDialog = usedSize * TILE_TO_CHAR_SIZE_RATIO;
        _paintForChar.setTextSize(_charSizeWhenOnDialog);
        _pointsAnchorInTileXandY = usedSize * TILE_TO_POINTS_ANCHOR;
        _paintForPoints.setTextSize(charToPointsSizeRatio * _charSizeWhenOnDialog);

        // init other properties
        _backgroundBitmap = _theme._letterBgNormal;
        // Decoded separately for every instance.
        _deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete);
        _paintForBg = new Paint();
        _paintForBg.setFilterBitmap(true);
        // '?' marks the wildcard.
        _isAWildCard = (c == '?');
        setChar(c);
    }

    //-------------------------------------------------------------------------------
    // drawLetterBackground()
    //-------------------------------------------------------------------------------
    protected void drawLetterBackground(Canvas canvas) {
        Rect rect = new Rect();
        // Retrieve the border of the bitmap
        // Source coordinates (bottom/right = -1) because we'll retrieve whole picture
        // Destination coordinates because the LetterView is of course larger than the bitmap
        //-----------------------------------------------------------------------------------
        rect.set(0, 0, getWidth(), getHeight());
        // Draw background
        //-----------------
        canvas.drawBitmap(_backgroundBitmap, null, rect, _paintForBg);
    }

    //------------------------------------------------------------------------------------
    // isSticky()
    //------------------------------------------------------------------------------------
    public boolean isSticky() { return _isSticky; }

    //-------------------------------------------------------------------------------
    // onDraw
    //-------------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insert the delete bitmap if it's an ADD button
        if (!_isSticky) {
            // The delete icon fills 15%..85% of the width on both axes, 100px giving
            // (15,15)-(85,85). Width alone is used, so a square view is assumed.
            int top = (int) (getWidth() * 0.85);
            int left = (int) (getWidth() * 0.15);
            Rect deleteRect = new Rect(left, left, top, top);
            canvas.drawBitmap(_deleteBitmap, null, deleteRect, _paintForBg);
        }
    }

    //-------------------------------------------------------------------------------
    // onTouchEvent
    //-------------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles only on ACTION_DOWN. Returning true for every action consumes the whole gesture.
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            _isSticky = !_isSticky;
            invalidate();
        }
        return true;
    }

    @Override
    public void setIsSticky(boolean val) {
        // Unlike onTouchEvent this does not invalidate, so the caller must trigger a redraw for
        // the icon to change.
        _isSticky = val;
    }
}
