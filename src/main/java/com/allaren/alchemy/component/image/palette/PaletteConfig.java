/*
 * Holds palette settings: the color limit, views and text views each paired with an integer, a
 * running flag, and an animation duration defaulting to 300.
 */
package com.allaren.alchemy.component.image.palette;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class PaletteConfig {

    protected int maxColors = 6;
    protected ArrayList<Pair<View, Integer>> viewTargets = new ArrayList<>();
    protected ArrayList<Pair<TextView, Integer>> textTargets = new ArrayList<>();
    protected boolean running = false;
    protected int duration = 300;

    public PaletteConfig(int maxColors) {
        this.maxColors = maxColors;
    }

    /**
     * Leaves both target lists null and maxColors unchanged, so a second reset or any later use of
     * the lists throws NullPointerException.
     */
    public void reset() {
        viewTargets.clear();
        textTargets.clear();
        viewTargets = null;
        textTargets = null;
        running = false;
        duration = 300;
    }
}
