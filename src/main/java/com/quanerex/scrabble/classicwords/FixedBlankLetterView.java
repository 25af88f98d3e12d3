/*
 * A blank-style tile that ignores all touches, so it keeps the locked state it was built with and
 * never shows the overlay.
 */
package com.quanerex.scrabble.classicwords;

import android.view.MotionEvent;

public class FixedBlankLetterView extends BlankLetterView {

    public FixedBlankLetterView(GameActivity context, char let, float scaledWidth) {
        super(context, let, scaledWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
