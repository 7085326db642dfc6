/*
 * Stand-in for com.github.mikephil.charting.animation.ChartAnimator of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * The phases (0 to 1) to which x and y are drawn; the app starts no animation, so both stay
 * at 1.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
