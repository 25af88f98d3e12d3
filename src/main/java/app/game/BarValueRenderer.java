package app.game;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Utils;

import app.support.CrashLogger;

/**
 * Moves the value labels of bars too short to hold them just past the bar's end and recolours
 * them.
 */
public class BarValueRenderer extends BarChartRenderer {

    private boolean errorLogged = false;

    public BarValueRenderer(BarChart chart) {
        super(chart, chart.getAnimator(), chart.getViewPortHandler());
    }

    /**
     * Label colour: for stacked entries, getValueTextColor of the first stack index whose value equals value,
     * or getValueTextColor() if none matches. Plain entries use getXIndex() as the index.
     */
    private static int getLabelColor(IBarDataSet set, Entry e, float value) {
        float[] vals = ((BarEntry)e).getVals();

        if (vals != null) {
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] == value) {
                    return set.getValueTextColor(i);
                }
            }
            return set.getValueTextColor();
        } else {
            return set.getValueTextColor(e.getXIndex());
        }
    }

    @Override
    public void drawValue(Canvas c, ValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
        try {
            if (!this.mChart.isDrawValueAboveBarEnabled()) { // this is to manually put top labels in a more readable font shade when bars are too low
                IBarDataSet iBarDataSet = this.mChart.getBarData().getDataSetByIndex(dataSetIndex);
                // Only slots 1 and 3 are read afterwards. Slot 3 holds the value scaled by
                // getPhaseY(), slot 1 holds 0, and the call below rewrites both.
                float[] vals = {0f, 0f, 0f, this.mAnimator.getPhaseY() * value};
                this.mChart.getTransformer(iBarDataSet.getAxisDependency()).pointValuesToPixel(vals);
                float digitHeight = Utils.calcTextHeight(mValuePaint, "8");
                float space = Utils.convertDpToPixel(4.5f);
                // If the bar is shorter than a digit plus two spaces, the label moves past its
                // end: above for positive values, below for negative ones.
                if (Math.abs(vals[3] - vals[1]) < digitHeight + 2 * space) {
                    if (value >= 0f) {
                        y = vals[3] - space;
                    } else {
                        y = vals[3] + digitHeight + space;
                    }
                    color = getLabelColor(iBarDataSet, entry, value);
                }
            }
        } catch (Exception e) {
            // Records only the first failure of this renderer. The label is still drawn with the y
            // and colour it had when the failure occurred.
            if (!errorLogged) CrashLogger.recordError(e);
            errorLogged = true;
        }
        super.drawValue(c, formatter, value, entry, dataSetIndex, x, y, color);
    }

}
