// Stands in for MPAndroidChart's IBarDataSet: what the chart stand-in reads to draw one set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    List<BarEntry> getValues();

    /** Colour of the bar at this index; the colours repeat when there are fewer than bars. */
    int getColor(int index);
}
