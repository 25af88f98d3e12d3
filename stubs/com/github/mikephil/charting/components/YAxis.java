// Stand-in for MPAndroidChart (2.2.x API, not served): only the axis a data set is drawn against.
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
