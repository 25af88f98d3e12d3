/*
 * Formats chart values as their size without sign, cut to an integer, and zero as an empty string:
 * -12.7 prints as 12, while 0.4 prints as 0.
 */
package app.game;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class AbsValueFormatter implements ValueFormatter {

    public AbsValueFormatter() {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value != 0)
            return (value > 0) ? String.valueOf((int)value) : String.valueOf((int)(0 - value));
        return "";
    }
}
