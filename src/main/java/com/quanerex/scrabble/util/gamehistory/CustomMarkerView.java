package com.quanerex.scrabble.util.gamehistory;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.quanerex.scrabble.classicwords.R;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

/**
 * Custom implementation of the MarkerView.
 */
public class CustomMarkerView extends MarkerView  {

        private TextView tvContent;



    public CustomMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);

        // this markerview only displays a textview
        tvContent = (TextView) findViewById(R.id.marker_text_view);
        // The single-argument setTextSize uses sp units.
        tvContent.setTextSize(15);
        tvContent.setTypeface(
                Typeface.DEFAULT_BOLD);
    }

    /**
     * For example, a 120px-wide marker is shifted 60px left, which centres it on the point.
     */
    @Override
    public int getXOffset(float xpos) {
        // this will center the MarkerView horizontally
        return - (getWidth() / 2);
    }

    /**
     * Shifting by the full height puts the marker's bottom edge on the selected point.
     */
    @Override
    public int getYOffset(float ypos) {
        // this will cause the MarkerView to be above the selected value
        return -getHeight();
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // String concatenation prints the float as is, so a value of 42 shows as "42.0".
        tvContent.setText("" + (e.getVal())); // set the entry-value as the display text
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // report the touch to the SafeDK touch detection
        DetectTouchUtils.viewOnTouch("com.github.mikephil.charting", this, me);
        // The touch is reported first, and the event is then dispatched with its result unchanged.
        return super.dispatchTouchEvent(me);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean oneShot =false;
        if(oneShot){
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
