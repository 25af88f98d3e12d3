package com.quanerex.scrabble.classicwords;

/**
 * What the board's views derive from the cell size. reset() recomputes it after the board
 * changes size (zoom in or out).
 */
public final class BoardState {

    private BoardState() {
    }

    public static void reset() {
        LetterTileView.updateMetrics();
    }
}
