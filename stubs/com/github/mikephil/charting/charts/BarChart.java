// Stand-in for MPAndroidChart (2.2.x API, not served): a plain bar chart view. It draws the bars of its data
// through its renderer, a zero line, the x labels under the bars, and the marker over the bar last tapped.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View implements BarDataProvider {

    private final ChartAnimator animator = new ChartAnimator();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DataRenderer renderer = new BarChartRenderer(this, animator, viewPortHandler);
    private BarData data;
    private MarkerView marker;
    private Highlight highlight;
    private boolean drawValueAboveBar = true;
    private String description = "";
    private String noDataText = "No chart data available.";

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(Utils.convertDpToPixel(11f));
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    @Override
    public BarData getBarData() {
        return data;
    }

    public void setRenderer(DataRenderer renderer) {
        this.renderer = renderer;
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        // The axis argument is ignored and one transformer serves both sides, unlike
        // MPAndroidChart, where the bar chart keeps a separate transformer for the left and right
        // axes.
        return transformer;
    }

    private boolean isEmpty() {
        return data == null || data.getXVals().isEmpty();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = Utils.convertDpToPixel(8f);
        float textHeight = Utils.calcTextHeight(labelPaint, "8");
        viewPortHandler.setChartDimens(w, h);
        viewPortHandler.restrainViewPort(margin, 2 * margin + textHeight, margin, 2 * margin + textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = Utils.convertDpToPixel(8f);
        float textHeight = Utils.calcTextHeight(labelPaint, "8");
        if (isEmpty()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, labelPaint);
            return;
        }
        // The value range covers every stack, from its negative sum to its positive sum, and 0.
        float min = 0f, max = 0f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float up = 0f, down = 0f;
                for (float v : e.getVals() != null ? e.getVals() : new float[]{e.getVal()}) {
                    if (v >= 0f) up += v; else down += v;
                }
                max = Math.max(max, up);
                min = Math.min(min, down);
            }
        }
        // No axis lines, grid or legend are drawn, unlike MPAndroidChart's bar chart, which draws
        // them by default.
        transformer.setRange(data.getXVals().size(), min, max);
        renderer.drawData(canvas);
        float[] zero = {0f, 0f};
        transformer.pointValuesToPixel(zero);
        canvas.drawLine(viewPortHandler.contentLeft(), zero[1], viewPortHandler.contentRight(), zero[1], labelPaint);
        renderer.drawValues(canvas);
        for (int i = 0; i < data.getXVals().size(); i++) {
            float[] pos = {i, 0f};
            transformer.pointValuesToPixel(pos);
            canvas.drawText(data.getXVals().get(i), pos[0], getHeight() - margin, labelPaint);
        }
        // The description goes at the top centre, whereas MPAndroidChart draws it at the bottom
        // right of the chart.
        if (!description.isEmpty()) {
            canvas.drawText(description, getWidth() / 2f, margin + textHeight, labelPaint);
        }
        drawMarker(canvas);
    }

    private void drawMarker(Canvas canvas) {
        if (marker == null || highlight == null) {
            return;
        }
        IBarDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            if (e.getXIndex() == highlight.getXIndex()) {
                float top = 0f;
                for (float v : e.getVals() != null ? e.getVals() : new float[]{e.getVal()}) {
                    top += Math.max(0f, v);
                }
                float[] pos = {e.getXIndex(), top};
                transformer.pointValuesToPixel(pos);
                marker.refreshContent(e, highlight);
                marker.draw(canvas, pos[0], pos[1]);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = transformer.xIndexAt(event.getX());
            // A second tap on the same bar hides the marker.
            highlight = index < 0 || (highlight != null && highlight.getXIndex() == index)
                    ? null : new Highlight(index, 0, -1);
            invalidate();
            performClick();
        }
        return true;
    }
}
