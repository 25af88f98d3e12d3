/*
 * Draws the letter tiles shown in the bag dialog, where one view can stand for several copies of a
 * letter. The stack count picks the background: 0 uses the theme's normal tile, a negative count a
 * grayscale copy, and a positive count a wider bitmap with that many tile edges fanned out to the
 * left. Those bitmaps are generated pixel by pixel from the theme tile and cached in static
 * fields. The char and points text is shifted right by the same per-copy width, so it lands on the
 * front tile. Touches are not consumed.
 */
package com.quanerex.scrabble.classicwords;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.HashMap;

//===================================================================================
// LetterView_InBagDialog
//===================================================================================
public class LetterView_InBagDialog extends LetterView_InDialog {

    // Publics
    //---------
    // Defines how many columns of chars in the bag's dialog
    public static int GRID_MAX_COLUMN = 5;
    // Defines the ratio for resize of letter when they are shown in bag's dialog
    public static float LETTER_SIZE_RATIO = 0.75f;
    public static float GRID_SIZE_THRESHOLD = 0.95f;
    /**
     * Fraction of the tile width that each extra stacked copy adds, used both for bitmap widths
     * and for the text shift.
     */
    public static float STACK_WIDTH_RATIO = 0.125f;

    // Statics and Publics
    //---------------------
    public static Bitmap _grayLetterBitmap;
    /**
     * Cache of stacked bitmaps keyed by copy count; it is filled lazily by getBitmapForNbStack.
     */
    public static HashMap<Integer, Bitmap> _stackedLettersBitmaps;

    // Privates
    //----------
    private int _stack;
    /**
     * Pixel shift per stacked copy at this view's size; for usedSize 80 it is 10.
     */
    private int _stack_size;

    //----------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------
    public LetterView_InBagDialog(GameActivity context, char c, float usedSize, int stack) {
        super(context, c, usedSize);
        // The clamp only affects the text shift. The raw stack value still reaches
        // getBitmapForNbStack, so a negative stack gets the gray bitmap with unshifted text.
        _stack = Math.max(0, stack);
        _stack_size = (int)(usedSize * STACK_WIDTH_RATIO);
        _backgroundBitmap = getBitmapForNbStack(context, stack);
    }

    //-------------------------------------------------------------------------------
    //  generateGrayLetter()
    //-------------------------------------------------------------------------------
    static public Bitmap generateGrayLetter(GameActivity context) {
        // Sources
        final Bitmap letterBitmap = LetterView._theme._letterBgNormal;
        // Init temp vessel as an array (array of int1D)
        int pix[] = new int[letterBitmap.getWidth()*letterBitmap.getHeight()];
        // Let's parse the source picture and turn everything to grey ...
        //---------------------------------------------------------------
        int pixColor;
        // Running write index into the row-major pixel array.
        int k = 0;
        int colorGray;
        for (int y=0; y<letterBitmap.getHeight(); y++)
            for (int x=0; x<letterBitmap.getWidth(); x++) {
                pixColor = letterBitmap.getPixel(x,y);
                // Weights 0.2/0.4/0.2 on red/green/blue. Alpha is copied unchanged, so the tile's
                // transparent corners stay transparent.
                colorGray = (int)(0.2 * Color.red(pixColor) + 0.4 * Color.green(pixColor) + 0.2 * Color.blue(pixColor));
                pix[k] = Color.argb(Color.alpha(pixColor), colorGray, colorGray, colorGray);
                k++;
            }
        // Create bitmap and apply modifications
        //--------------------------------------
        Bitmap.Config configBmp = Bitmap.Config.ARGB_4444;
        // ARGB_4444 keeps an alpha channel at lower precision per channel.
        return Bitmap.createBitmap(pix, letterBitmap.getWidth(), letterBitmap.getHeight(), configBmp);
    }

    //-------------------------------------------------------------------------------
    //  generateStackLetter()
    //-------------------------------------------------------------------------------
    static public Bitmap generateStackLetter(GameActivity context, int nbStack) {
        // Sources
        final Bitmap letterBitmap = LetterView._theme._letterBgNormal;
        // Init temp vessel as an array (array of int1D)
        int stackWidth = (int) (letterBitmap.getWidth() * STACK_WIDTH_RATIO);
        // Each row gets nbStack*stackWidth extra pixels. A 100 px tile with 2 copies becomes 100 +
        // 2*12 = 124 px wide.
        int pix[] = new int[letterBitmap.getHeight() * (letterBitmap.getWidth() + nbStack * stackWidth)]; // We add stack length on each row
        // Let's parse the source picture: draw the left part of the stacked tiles, then the full tile on top
        //---------------------------------------------------------------------------------------------------
        int pixColorIn;
        int pixStackIn;
        int k = 0;
        for (int y=0; y<letterBitmap.getHeight(); y++) {
            for (int i=0; i<nbStack; i++) {
                // Copy i starts stackWidth pixels further right than the previous one. It copies
                // the left 30 % of the source row, which is wider than stackWidth, so later copies
                // overwrite parts of earlier ones.
                k = y * (letterBitmap.getWidth() + nbStack*stackWidth) + i * stackWidth;
                for (int x=0; x<0.3*letterBitmap.getWidth(); x++) {
                    pixStackIn = letterBitmap.getPixel(x,y);
                    // Transparent pixels are skipped so earlier copies show through. The first
                    // copy writes them all, since there is nothing beneath it.
                    if ((pixStackIn != 0) || i==0)
                        pix[k] = pixStackIn;
                    k++;
                }
            }
            // The full tile goes after all the stack slices, at x = nbStack*stackWidth.
            k = y * (letterBitmap.getWidth() + nbStack*stackWidth) + nbStack*stackWidth;
            for (int x=0; x<letterBitmap.getWidth(); x++) {
                pixColorIn = letterBitmap.getPixel(x,y);
                // Only opaque pixels overwrite, so stack edges stay visible through the tile's
                // transparent corners.
                if (pixColorIn != 0) pix[k] = pixColorIn;
                k++;
            }
        }
        // Create bitmap and apply modifications
        //--------------------------------------
        Bitmap.Config configBmp = Bitmap.Config.ARGB_4444;
        // The width must match the row stride used to fill pix, or the rows would shear.
        return Bitmap.createBitmap(pix, letterBitmap.getWidth() + nbStack*stackWidth, letterBitmap.getHeight(), configBmp);
    }

    //-------------------------------------------------------------------------------
    //  getBitmapForNbStack()
    //-------------------------------------------------------------------------------
    static public Bitmap getBitmapForNbStack(GameActivity context, int nb){
        if (nb == 0) { // Normal
            return LetterView._theme._letterBgNormal;
        } else if (nb < 0 ) { // Grey
            if (_grayLetterBitmap == null)
                _grayLetterBitmap = generateGrayLetter(context);
            return _grayLetterBitmap;
        } else { // Stacked
            if (_stackedLettersBitmaps == null)
                _stackedLettersBitmaps = new HashMap<Integer, Bitmap>();
            // Builds each count's bitmap once. Later views with the same count reuse the same
            // Bitmap object.
            if (_stackedLettersBitmaps.get(nb) == null)
                _stackedLettersBitmaps.put(nb, generateStackLetter(context, nb));
            return _stackedLettersBitmaps.get(nb);
        }
    }

    @Override
    protected void drawCharAndPoints(Canvas canvas) {
        // A wildcard '?' shows no character, only its points.
        if (_char != '?') {
            // The text moves right by one stack width per copy so it sits over the front tile
            // drawn after the stack slices.
            canvas.drawText(_charAsString, _textAnchorInTileX + (_stack_size*_stack), _textAnchorInTileY, _paintForChar);
        }
        canvas.drawText(_pointsAsString, _pointsAnchorInTileXandY + (_stack_size*_stack), _pointsAnchorInTileXandY, _paintForPoints);
    }

    /**
     * Returning false leaves touches unhandled, so the parent's tap-to-toggle of the sticky state
     * never runs for bag tiles.
     */
    public boolean onTouchEvent(MotionEvent event) { return false; }
} // End of public class LetterView_InBagDialog extends LetterView_InDialog
