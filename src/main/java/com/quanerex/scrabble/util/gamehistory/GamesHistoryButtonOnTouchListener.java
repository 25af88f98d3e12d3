/*
 * Dims a touched view to 20% opacity on press and restores full opacity on release; returning
 * false leaves the touch to the view's own click handling.
 */
package com.quanerex.scrabble.util.gamehistory;

import android.view.MotionEvent;
import android.view.View;

import com.quanerex.scrabble.classicwords.HistoryChartActivity;

public class GamesHistoryButtonOnTouchListener implements View.OnTouchListener {


    HistoryChartActivity _main;

    public GamesHistoryButtonOnTouchListener(HistoryChartActivity main) {
        _main = main;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN)
            v.setAlpha((float) 0.2);
        if(event.getAction()==MotionEvent.ACTION_UP)
            v.setAlpha((float) 1);
        return false;
    }
}
