// Stand-in for MPAndroidChart (2.2.x API, not served): draws each bar (or each part of a stacked bar) as a
// rectangle, and each value's label at the end of its part: inside the bar, or past its end when the chart
// draws values above the bars.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    /** Share of an x slot that a bar covers. */
    private static final float BAR_WIDTH = 0.7f;

    protected BarDataProvider mChart;
    private final Paint barPaint = new Paint();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** The values of a bar: its stack, or its single value. */
    private static float[] partsOf(BarEntry e) {
        return e.getVals() != null ? e.getVals() : new float[]{e.getVal()};
    }

    /** For each part of the bar: its start and end value (stacked from 0, positives up, negatives down). */
    private float[] spansOf(BarEntry e) {
        float[] parts = partsOf(e);
        float[] spans = new float[parts.length * 2];
        float up = 0f, down = 0f;
        for (int i = 0; i < parts.length; i++) {
            float v = parts[i] * mAnimator.getPhaseY();
            if (v >= 0f) {
                spans[2 * i] = up;
                up += v;
                spans[2 * i + 1] = up;
            } else {
                spans[2 * i] = down;
                down += v;
                spans[2 * i + 1] = down;
            }
        }
        return spans;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] spans = spansOf(e);
                for (int k = 0; k < spans.length / 2; k++) {
                    float x = e.getXIndex();
                    float[] pts = {x - BAR_WIDTH / 2, spans[2 * k], x + BAR_WIDTH / 2, spans[2 * k + 1]};
                    mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
                    barPaint.setColor(set.getColor(k));
                    c.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), barPaint);
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        float space = Utils.convertDpToPixel(4.5f);
        float textHeight = Utils.calcTextHeight(mValuePaint, "8");
        boolean above = mChart.isDrawValueAboveBarEnabled();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] parts = partsOf(e);
                float[] spans = spansOf(e);
                for (int k = 0; k < parts.length; k++) {
                    float[] end = {e.getXIndex(), spans[2 * k + 1]};
                    mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(end);
                    boolean up = parts[k] >= 0f;
                    // Past the end of the part (above) or just inside it.
                    float y = above == up ? end[1] - space : end[1] + textHeight + space;
                    drawValue(c, set.getValueFormatter(), parts[k], e, s, end[0], y, set.getValueTextColor(k));
                }
            }
        }
    }
}
