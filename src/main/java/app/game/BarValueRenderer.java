package app.game;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import app.support.CrashLogger;

/**
 * Moves the value labels of bars too short to hold them just past the bar's end and recolours
 * them.
 */
public class BarValueRenderer extends q1.b_2 {

    private boolean errorLogged = false;

    public BarValueRenderer(BarChart chart) {
        super(chart, chart.x(), chart.K());
    }

    /**
     * Label colour: for stacked entries, set.P of the first stack index whose value equals value,
     * or set.w() if none matches. Plain entries use e.c() as the index.
     */
    private static int getStackIndex(o1.a_2 set, Entry e, float value) {
        float[] vals = ((BarEntry)e).i();

        if (vals != null) {
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] == value) {
                    return set.P(i);
                }
            }
            return set.w();
        } else {
            return set.P(e.c());
        }
    }

    @Override
    public void f(Canvas c, l1.f formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
        try {
            if (!this.i.c()) { // this is to manually put top labels in a more readable font shade when bars are too low
                o1.a_2 iBarDataSet = (o1.a_2) this.i.o().e(dataSetIndex);
                // Only slots 1 and 3 are read afterwards. Slot 3 holds the value scaled by
                // this.d.b(), slot 1 holds 0, and the call below rewrites both.
                float[] vals = {0f, 0f, 0f, this.d.b() * value};
                this.i.k(iBarDataSet.v()).i(vals);
                float digitHeight = r1.f.a(h_3, "8");
                float space = r1.f.d(4.5f);
                // If the bar is shorter than a digit plus two spaces, the label moves past its
                // end: above for positive values, below for negative ones.
                if (Math.abs(vals[3] - vals[1]) < digitHeight + 2 * space) {
                    if (value >= 0f) {
                        y = vals[3] - space;
                    } else {
                        y = vals[3] + digitHeight + space;
                    }
                    color = getStackIndex(iBarDataSet, entry, value);
                }
            }
        } catch (Exception e) {
            // Records only the first failure of this renderer. The label is still drawn with the y
            // and colour it had when the failure occurred.
            if (!errorLogged) CrashLogger.recordError(e);
            errorLogged = true;
        }
        super.f(c, formatter, value, entry, dataSetIndex, x, y, color);
    }

}
