/*
 * Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * A text drawn in the chart's bottom-right corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "Description Label";

    public String getText() {
        return text;
    }
}
