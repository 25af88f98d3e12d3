/*
 * Chart marker that shows the highlighted entry's value in bold text at size 15, with the view
 * shifted left by half its width and up by its full height so it sits centred above the touched
 * point.
 */
package app.game;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.quanerex.scrabble.classicwords.R;

public class ValueMarkerView extends MarkerView {

    private TextView textView;

    public ValueMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain marker_text_view, or findViewById returns null and
        // setTextSize throws.
        textView = (TextView)findViewById(R.id.marker_text_view);
        textView.setTextSize(15);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // String.valueOf on a float always prints a decimal, so 12 shows as 12.0.
        textView.setText(String.valueOf(e.getVal()));
    }

}
