/*
 * A ScrollView whose measured height is capped at a configurable maximum by rewriting the height
 * spec before normal measurement. A maximum of zero or less leaves measurement untouched.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithMaxHeight extends ScrollView {

    private int maxHeight = 0;

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new layout pass is needed because the cap only applies inside onMeasure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(maxHeight > 0){
            int hSize = MeasureSpec.getSize(heightMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);

            switch (hMode){
                case MeasureSpec.UNSPECIFIED:
                    // With no parent limit the cap becomes an AT_MOST bound. For example, a max of
                    // 300 under UNSPECIFIED yields AT_MOST 300, so short content still wraps.
                    hSize = this.maxHeight;
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.EXACTLY:
                default:
                    // Takes the smaller of cap and parent size. EXACTLY stays EXACTLY, so a parent
                    // size of 500 with a max of 300 forces exactly 300.
                    hSize = Math.min(this.maxHeight, hSize);
                    break;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(hSize,
                    hMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
