// Stand-in for MPAndroidChart (2.2.x API, not served): what the bar renderer reads of a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IBarDataSet {

    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The bar colour of a stack index (the colours repeat). */
    int getColor(int index);

    /** The value label colour of a stack index (the colours repeat). */
    int getValueTextColor(int index);

    int getValueTextColor();

    ValueFormatter getValueFormatter();
}
