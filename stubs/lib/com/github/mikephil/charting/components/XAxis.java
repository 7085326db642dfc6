/*
 * Stand-in for com.github.mikephil.charting.components.XAxis of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * The horizontal axis, drawn above or below the data.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
