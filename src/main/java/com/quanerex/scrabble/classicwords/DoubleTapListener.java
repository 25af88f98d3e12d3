package com.quanerex.scrabble.classicwords;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap on the board: zooms in on the tapped cell, or back out when already zoomed.
 */
public class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private final BoardView board;

    public DoubleTapListener(BoardView board) {
        this.board = board;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (board.zoomed) {
            board.zoomOut();
        } else {
            board.selectCellAt(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }
}
