/*
 * Stand-in for com.github.mikephil.charting.utils.ViewPortHandler of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * The content area of the chart and the zoom and pan applied to it. Scale 1 shows the whole
 * data range; the translation is kept so the zoomed content always covers the area.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float chartWidth;
    private float chartHeight;

    private float scaleX = 1f;
    private float scaleY = 1f;
    private float transX;
    private float transY;
    private float maxScaleX = Float.MAX_VALUE;
    private float maxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    /** Sets the content area from the space left free on each side of the chart. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        contentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, chartWidth - offsetRight), Math.max(offsetTop, chartHeight - offsetBottom));
        limitTransAndScale();
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTransX() {
        return transX;
    }

    public float getTransY() {
        return transY;
    }

    /** How far in x can be zoomed: at most this many times the whole range's width. */
    public void setMaximumScaleX(float xScale) {
        maxScaleX = Math.max(1f, xScale);
        limitTransAndScale();
    }

    public boolean isZoomed() {
        return scaleX > 1f || scaleY > 1f;
    }

    /** Zooms by the factors about the pivot point (in view pixels). */
    public void zoom(float factorX, float factorY, float pivotX, float pivotY) {
        float newScaleX = Math.max(1f, Math.min(maxScaleX, scaleX * factorX));
        float newScaleY = Math.max(1f, Math.min(maxScaleY, scaleY * factorY));
        float px = pivotX - contentRect.left;
        float py = pivotY - contentRect.top;
        transX = px - (px - transX) * (newScaleX / scaleX);
        transY = py - (py - transY) * (newScaleY / scaleY);
        scaleX = newScaleX;
        scaleY = newScaleY;
        limitTransAndScale();
    }

    /** Pans by the distances in pixels; returns whether anything moved. */
    public boolean translate(float dx, float dy) {
        float oldX = transX;
        float oldY = transY;
        transX += dx;
        transY += dy;
        limitTransAndScale();
        return oldX != transX || oldY != transY;
    }

    private void limitTransAndScale() {
        scaleX = Math.max(1f, Math.min(maxScaleX, scaleX));
        scaleY = Math.max(1f, Math.min(maxScaleY, scaleY));
        float minTransX = -contentRect.width() * (scaleX - 1f);
        float minTransY = -contentRect.height() * (scaleY - 1f);
        transX = Math.max(minTransX, Math.min(0f, transX));
        transY = Math.max(minTransY, Math.min(0f, transY));
    }
}
