// Stand-in for MPAndroidChart (2.2.x API, not served): the chart does not animate, so bars are always
// drawn at their full height (phase 1).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    public float getPhaseY() {
        return 1f;
    }
}
