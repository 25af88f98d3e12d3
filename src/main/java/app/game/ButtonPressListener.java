/*
 * Touch listener that dims the touched view to alpha 0.2 on press and restores full opacity on
 * release or cancel. It returns false, so the event still goes on to the view's own touch and
 * click handling.
 */
package app.game;

import android.view.MotionEvent;
import android.view.View;

import com.quanerex.scrabble.classicwords.HistoryChartActivity;

public class ButtonPressListener implements View.OnTouchListener {

    HistoryChartActivity activity;

    public ButtonPressListener(HistoryChartActivity act) {
        activity = act;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.2f);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        return false;
    }
}
