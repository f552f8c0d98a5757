// Stands in for MPAndroidChart's Description: the chart's caption switch. The stand-in chart has no
// caption to draw; it only keeps the switch.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
