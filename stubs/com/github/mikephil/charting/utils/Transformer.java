// Stand-in for MPAndroidChart (2.2.x API, not served): maps (x index, value) pairs to pixels. Each x index
// has a slot of equal width; values run from the chart's lowest to its highest value, bottom to top.
package com.github.mikephil.charting.utils;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private int xCount = 1;
    private float yMin = 0f;
    private float yMax = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Sets the number of x slots and the value range shown (an empty range is widened to 1). */
    public void setRange(int xCount, float yMin, float yMax) {
        this.xCount = Math.max(1, xCount);
        this.yMin = yMin;
        this.yMax = yMax > yMin ? yMax : yMin + 1f;
    }

    /** Converts in place the pairs (x index, value) of pts to pixel coordinates; x is the slot's centre. */
    public void pointValuesToPixel(float[] pts) {
        float slot = viewPortHandler.contentWidth() / xCount;
        float scale = viewPortHandler.contentHeight() / (yMax - yMin);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = viewPortHandler.contentLeft() + (pts[i] + 0.5f) * slot;
            pts[i + 1] = viewPortHandler.contentBottom() - (pts[i + 1] - yMin) * scale;
        }
    }

    /** The x index whose slot holds the pixel x, or -1 outside the slots. */
    public int xIndexAt(float x) {
        float slot = viewPortHandler.contentWidth() / xCount;
        int index = (int) Math.floor((x - viewPortHandler.contentLeft()) / slot);
        return index >= 0 && index < xCount ? index : -1;
    }
}
