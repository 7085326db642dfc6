/*
 * Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /** The label for an axis value. */
    String getFormattedValue(float value, AxisBase axis);
}
