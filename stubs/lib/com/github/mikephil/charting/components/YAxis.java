/*
 * Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * A vertical axis, on the left or the right of the data. It leaves 10% of the data's span
 * free above and below the data, except below a fixed minimum.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    private static final float SPACE_PERCENT = 10f;

    private final AxisDependency dependency;
    private boolean drawZeroLine;
    private int zeroLineColor = Color.GRAY;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /** A line at y = 0, when 0 lies in the axis range. */
    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            range = Math.max(1f, Math.abs(dataMax));
        }
        super.calculate(dataMin - range / 100f * SPACE_PERCENT, dataMax + range / 100f * SPACE_PERCENT);
    }
}
