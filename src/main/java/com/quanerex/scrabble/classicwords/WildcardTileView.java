/*
 * A letter tile in the dialog where the user chooses what a blank tile stands for. A tap writes
 * the tile's letter, in lower case, into the target LetterView, redraws that view, closes the
 * dialog and refreshes the score preview when it is on. A tap is a touch whose up point stays
 * within a density-scaled distance of its down point. setDialog and setTargetLetterView must both
 * be called before a tap, since click uses both.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.MotionEvent;

import app.support.CrashLogger;

//===================================================================
// public class WildcardTileView extends BlankLetterView {}
//===================================================================
public class WildcardTileView extends BlankLetterView {

    //--------------------------
    // static int MAX_COLUMN
    //--------------------------
    public static final int MAX_COLUMN = 6;

    //--------------------------
    // Attribute
    //--------------------------
    private float _originalX = -1, _originalY = -1;

    private Dialog _targetDialog;  // Keep a pointer to the dialog to close it on click
    private LetterView _targetLetterView;  // Keep a pointer on the target LetterView

    //-------------------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------------------
    public WildcardTileView(GameActivity context, char c, float usedSize) {
        super(context, c, usedSize);
        // The tile's score text reads 0 whatever letter it shows.
        scoreText = "0";
    }

    //-------------------------------------------------------------------------------------
    // setDialog()
    //-------------------------------------------------------------------------------------
    public void setDialog(Dialog dialog) {
        _targetDialog = dialog;
    }

    //-------------------------------------------------------------------------------------
    // setTargetLetterView()
    //-------------------------------------------------------------------------------------
    public void setTargetLetterView(LetterView LV) {
        _targetLetterView = LV;
    }

    //-------------------------------------------------------------------------------------
    // click()
    //-------------------------------------------------------------------------------------
    private void click() {
        // Send the chosen character to the target letterview
        // and close the dialog
        // .......................................................................
        char chosenLetter = getLetter();
        // An unknown letter is only reported. The pick still goes through to the target view.
        if (!activity.scores.getFullGenerator().isKnownLetter(chosenLetter)) {
            CrashLogger.recordError(new Exception("Invalid letter picked for blank"));
        }
        chosenLetter = Character.toLowerCase(chosenLetter);
        _targetLetterView.setLetter(chosenLetter);
        // Redraws the target so the new letter appears before the dialog closes.
        _targetLetterView.invalidate();
        _targetDialog.dismiss();
        // Update UI
        if (activity.scorePreview) activity.updateScorePreview();
    }

    //-------------------------------------------------------------------------------------
    // onTouchEvent()
    //-------------------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Resources r = getResources();
        // Only down and up are handled. Moves and other actions leave the stored start point as it
        // is.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The down point is kept so the up event can measure how far the finger moved.
                // Before any down, the start is (-1, -1).
                _originalX = x; _originalY = y;
                bitmap = theme.letterBitmap;
                break;
            // The limit is the integer resource times the screen density, checked separately in x
            // and in y. For example, a value of 10 at density 2.0 allows strictly under 20 px on
            // each axis, so a 15 px drift still counts as a click and a 20 px one does not.
            case MotionEvent.ACTION_UP:
                bitmap = theme.letterBitmap;
                // If the finger hasn't moved too much, let's consider it is just a click
                if (   Math.abs(x - _originalX)<r.getInteger(R.integer.maximum_length_between_down_and_up_event_for_click_event)*r.getDisplayMetrics().density
                        && Math.abs(y - _originalY)<r.getInteger(R.integer.maximum_length_between_down_and_up_event_for_click_event)*r.getDisplayMetrics().density )
                    click();
                break;
        }
        // Returns true for every event, so after the down this view keeps receiving the rest of
        // the gesture, including the up that triggers the click.
        return true;
    }
} // End of public class WildcardTileView extends BlankLetterView {}
