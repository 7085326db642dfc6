/*
 * Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * One point: x, y and an optional object the app attaches.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
