/*
 * Holds the board geometry shared by all tiles: a 15-cell board whose cell size and cell offsets
 * setSize derives from the board's pixel size. Instances carry the activity plus a column and row,
 * which index the board and, for rack tiles, the rack slot.
 */
package com.quanerex.scrabble.classicwords;

import android.view.View;
import android.widget.RelativeLayout;

public abstract class LetterViewBase extends View {

    protected static int boardSize = 15;
    protected static int rackSize = 7;
    public static float cellSize;
    protected static float textSize;
    public static float[] boardPositions = new float[boardSize];
    protected GameActivity activity;
    public int column, row;

    protected LetterViewBase(GameActivity context) {
        super(context);
    }

    public static void updatePositions() {
        for (int i = 0; i < boardSize; i++) {
            boardPositions[i] = i * cellSize;
        }
    }

    /**
     * A linear search for the element closest to p, where ties keep the lower index and the array
     * must not be empty. It returns the closest value, its index and the signed distance p minus
     * that value, with both values truncated to int. For example, positions 0, 60, 120 and p = 100
     * give {120, 2, -20}.
     */
    public static int[] nearestIndex(float[] a, float p) {
        float minDist = Math.abs(p - a[0]);
        float closest = a[0];
        int idx = 0;
        for (int i = 1; i < a.length; i++) {
            float dist = Math.abs(p - a[i]);
            if (dist < minDist) {
                minDist = dist;
                closest = a[i];
                idx = i;
            }
        }

        int dist = (int) (p - closest);

        return new int[]{(int) closest, idx, dist};
    }

    public static void setSize(int s) {
        // For example, a 900 px board gives 60 px cells, 42 px text and cell offsets 0, 60 … 840.
        cellSize = (float) s / boardSize;
        textSize = cellSize * 0.7f;
        updatePositions();
    }

    /**
     * Shrinks the view to one cell and places it at the cell's offset plus the board view's own
     * margins.
     */
    public void moveToCell() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.height = (int) cellSize;
        params.width = (int) cellSize;
        params.setMargins(
                (int) boardPositions[column] + ((RelativeLayout.LayoutParams) activity.boardView.getLayoutParams()).leftMargin,
                (int) boardPositions[row] + ((RelativeLayout.LayoutParams) activity.boardView.getLayoutParams()).topMargin,
                0, 0);

        this.setLayoutParams(params);
    }

    public LetterViewBase(GameActivity context, int column, int row) {
        super(context);
        activity = context;
        this.column = column;
        this.row = row;
    }

}
