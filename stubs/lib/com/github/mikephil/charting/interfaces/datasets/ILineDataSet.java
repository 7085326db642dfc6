/*
 * Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * What the chart and its renderer read from a line data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The entry whose x is closest to the given x, or null for an empty set. */
    Entry getEntryForXValue(float x);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    /** Recomputes the x and y ranges after the entries changed. */
    void calcMinMax();

    LineDataSet.Mode getMode();

    int getColor();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    int getFillColor();

    int getFillAlpha();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getHighLightColor();
}
