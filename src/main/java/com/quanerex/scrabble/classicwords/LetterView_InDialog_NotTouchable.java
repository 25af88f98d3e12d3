/*
 * Dialog tile that ignores touches: onTouchEvent returns false, so the parent's tap-toggle of
 * sticky never runs.
 */
package com.quanerex.scrabble.classicwords;

import android.view.MotionEvent;

public class LetterView_InDialog_NotTouchable extends LetterView_InDialog {

    public LetterView_InDialog_NotTouchable(GameActivity context, char c, float usedSize) {
        super(context, c, usedSize);
    }

    public boolean onTouchEvent(MotionEvent event) { return false; }
}
