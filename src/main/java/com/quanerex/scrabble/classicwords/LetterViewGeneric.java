/*
 * Keeps the shared geometry of a 15×15 board so every letter tile can be sized and placed on a
 * cell. updateMeasuresAndGridWhenOnBoard divides the board's pixel size into cell size, character
 * size and the GRID_BOARD table of cell offsets. repositionFromIdsWhenOnBoard then turns a tile's
 * _idX/_idY into layout margins, so the static update has to run first.
 * getClosestAnchorMarginAndAnchorId does the reverse lookup, from a pixel position to the nearest
 * cell offset.
 */
package com.quanerex.scrabble.classicwords;

import android.view.View;
import android.widget.RelativeLayout;

public abstract class LetterViewGeneric extends View {
    /**
     * Also sets the length of GRID_BOARD, which is allocated once when the class loads, so
     * changing this value later does not resize the array.
     */
    protected static int MAX_LETTERS_ON_BOARD_ROW = 15;
    protected static int MAX_LETTERS_ON_RACK = 7;

    //---------------------------------------------------------------------------
    // Public Const
    //---------------------------------------------------------------------------
    public static final float TILE_TO_CHAR_SIZE_RATIO = 0.7f; // We take charSize = 70 % tileSize

    //---------------------------------------------------------------------------
    // Public static attributes
    //---------------------------------------------------------------------------
public static float[] GRID_BOARD = new float[MAX_LETTERS_ON_BOARD_ROW];

    /**
     * Pixel side of one board cell; it stays 0 until updateMeasuresAndGridWhenOnBoard runs.
     */
    public static float _sizeWhenOnBoard;

    //---------------------------------------------------------------------------
    // Protected static attributes
    //---------------------------------------------------------------------------
    protected static float _charSizeWhenOnBoard;

    //---------------------------------------------------------------------------
    // Protected attributes
    //---------------------------------------------------------------------------
    protected GameActivity _main;
    /**
     * Column index into GRID_BOARD (valid 0..14); _idY below is the row index and uses the same
     * table.
     */
    public int _idX;
    public int _idY;

    //---------------------------------------------------------------------------
    // Protected methods
    //---------------------------------------------------------------------------
    protected LetterViewGeneric(GameActivity main) { super(main); }

    //-------------------------------------------------------------------------------
    // buildGrid1D()
    //-------------------------------------------------------------------------------
    public static void buildGrid1D() {
        for (int k=0; k<MAX_LETTERS_ON_BOARD_ROW; k++) {
            // The grid is uniform, so one 1D table serves both axes. With 40 px cells it holds 0,
            // 40, 80, …, 560.
            GRID_BOARD[k] = k * _sizeWhenOnBoard;
        }
    }

    //-------------------------------------------------------------------------------
    // getClosestAnchorMarginAndAnchorId()
    //-------------------------------------------------------------------------------
    public static int[] getClosestAnchorMarginAndAnchorId(float[] refs, float margin) {
        // Given a set of "anchor" x/y refs (x or y only), find the index and the "anchor
        // margin" (= distance to the anchor) that is the closest for a provided margin
        int savedId = 0;
        // Seeding with refs[0] means an empty array throws ArrayIndexOutOfBoundsException. The
        // strict < in the loop keeps the earlier index when two anchors are equally close.
        float minMargin = Math.abs(margin - refs[0]);
        float anchor = refs[0];
        for (int k=1; k<refs.length; k++) {
            float distance = Math.abs(margin - refs[k]);
            if (distance < minMargin) {
                minMargin = distance;
                anchor = refs[k];
                savedId = k;
            }
        }
        // Returns {anchor, index, signed offset}, each cut to int. For refs {0,40,80} and margin
        // 55, the distances are 55, 15 and 25, so the result is {40, 1, 15}.
        return new int[] { (int)anchor, savedId, (int)(margin - anchor)};
    }

    //-------------------------------------------------------------------------------
    // updateMeasuresAndGridWhenOnBoard()
    //-------------------------------------------------------------------------------
    public static void updateMeasuresAndGridWhenOnBoard(int boardSize) {
        int tilesForBoard = MAX_LETTERS_ON_BOARD_ROW;
        // For example, boardSize 600 gives 40 px cells and, through the 0.7 ratio, 28 px
        // characters.
        _sizeWhenOnBoard = (float) boardSize / tilesForBoard;
        _charSizeWhenOnBoard = _sizeWhenOnBoard * TILE_TO_CHAR_SIZE_RATIO;
        buildGrid1D();
    }

    //-------------------------------------------------------------------------------
    // repositionFromIdsWhenOnBoard()
    //-------------------------------------------------------------------------------
    public void repositionFromIdsWhenOnBoard() {
        // The cast assumes the parent is a RelativeLayout; any other params type throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Update sizes
        //--------------
        layoutparams.height = (int) _sizeWhenOnBoard;
        // Tiles are square, and the float size is truncated, so 40.6 becomes 40.
        layoutparams.width = (int) _sizeWhenOnBoard;
        // Reposition
        //------------
        layoutparams.setMargins((int)LetterViewGeneric.GRID_BOARD[_idX] + ((RelativeLayout.LayoutParams) _main._boardView.getLayoutParams()).leftMargin,
                ((int)LetterViewGeneric.GRID_BOARD[_idY] + ((RelativeLayout.LayoutParams) _main._boardView.getLayoutParams()).topMargin),
                0,0);
        // Apply new layoutparams
        this.setLayoutParams(layoutparams);
    }

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------
    public LetterViewGeneric(GameActivity context, int x, int y) {
        // Only this constructor sets _main, which repositionFromIdsWhenOnBoard reads to find the
        // board view's margins.
        super(context);
        _main = context;
        _idX = x;
        _idY = y;
    }
} // End of public abstract class LetterViewGeneric extends View
