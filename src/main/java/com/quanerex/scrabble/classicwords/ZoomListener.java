package com.quanerex.scrabble.classicwords;

import android.view.ScaleGestureDetector;

/**
 * Pinch on the board: spreading the fingers zooms in on the cell between them, pinching them
 * together shows the whole board again.
 */
public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final BoardView board;
    private float scale;

    public ZoomListener(BoardView board) {
        this.board = board;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1.0f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scale > 1.2f && !board.zoomed) {
            board.selectCellAt(detector.getFocusX(), detector.getFocusY());
        } else if (scale < 0.8f && board.zoomed) {
            board.zoomOut();
        }
    }
}
