/*
 * Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * The key below the chart: one form and label per data set.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE,
        SQUARE
    }

    private LegendForm form = LegendForm.SQUARE;

    public LegendForm getForm() {
        return form;
    }

    /** NONE leaves the legend out. */
    public void setForm(LegendForm form) {
        this.form = form;
    }
}
