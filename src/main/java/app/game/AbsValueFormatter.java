package app.game;

import com.github.mikephil.charting.data.Entry;

public class AbsValueFormatter implements l1.f {

    public AbsValueFormatter() {
    }

    @Override
    public String a(float value, Entry entry, int dataSetIndex, r1.g viewPortHandler) {
        // Shows the magnitude cut to an int, so -3.7 gives "3". Exactly zero gives an empty label.
        if (value != 0)
            return (value > 0) ? String.valueOf((int)value) : String.valueOf((int)(0 - value));
        return "";
    }
}
