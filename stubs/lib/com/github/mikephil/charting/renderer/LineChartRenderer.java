/*
 * Stand-in for com.github.mikephil.charting.renderer.LineChartRenderer of MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart is not served).
 * Draws the line data sets of a LineChart onto its canvas: the lines (straight or horizontal
 * bezier), the filled area under them, circles, values and the highlight lines.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {

    protected final LineChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;

    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
        mValuePaint.setColor(Color.rgb(63, 63, 63));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The number of entries of the set drawn at the animator's x phase. */
    private int drawnCount(ILineDataSet set) {
        return (int) Math.ceil(set.getEntryCount() * Math.max(0f, Math.min(1f, mAnimator.getPhaseX())));
    }

    private float px(Entry e) {
        return mChart.getPixelForX(e.getX());
    }

    private float py(Entry e) {
        return mChart.getPixelForY(e.getY() * mAnimator.getPhaseY());
    }

    public void drawData(Canvas c) {
        LineData data = mChart.getData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set != null && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet set) {
        int count = drawnCount(set);
        if (count == 0) {
            return;
        }
        Path line = new Path();
        Entry prev = set.getEntryForIndex(0);
        line.moveTo(px(prev), py(prev));
        for (int i = 1; i < count; i++) {
            Entry cur = set.getEntryForIndex(i);
            if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (px(prev) + px(cur)) / 2f;
                line.cubicTo(midX, py(prev), midX, py(cur), px(cur), py(cur));
            } else {
                line.lineTo(px(cur), py(cur));
            }
            prev = cur;
        }

        if (set.isDrawFilledEnabled() && count > 1) {
            // In this stub the fill always runs down to the left axis minimum; the library asks
            // the set's fill formatter instead, whose default fills to y = 0 when the set has
            // values on both sides of zero.
            float fillY = mChart.getPixelForY(mChart.getAxisLeft().mAxisMinimum);
            Path filled = new Path(line);
            filled.lineTo(px(set.getEntryForIndex(count - 1)), fillY);
            filled.lineTo(px(set.getEntryForIndex(0)), fillY);
            filled.close();
            if (set.getFillDrawable() != null) {
                drawFilledPath(c, filled, set.getFillDrawable());
            } else {
                drawFilledPath(c, filled, set.getFillColor(), set.getFillAlpha());
            }
        }

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        c.drawPath(line, mRenderPaint);
    }

    /** Paints the area inside the path with the drawable, stretched over the content area. */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        RectF content = mViewPortHandler.getContentRect();
        int save = c.save();
        c.clipPath(filledPath);
        drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
        drawable.draw(c);
        c.restoreToCount(save);
    }

    /** Paints the area inside the path with the colour at the alpha (0-255). */
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor((fillAlpha << 24) | (fillColor & 0xffffff));
        c.drawPath(filledPath, mRenderPaint);
    }

    /** Circles on the points, and each point's value above it, where the data sets ask for them. */
    public void drawExtras(Canvas c) {
        LineData data = mChart.getData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set == null) {
                continue;
            }
            int count = drawnCount(set);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                float x = px(e);
                float y = py(e);
                if (set.isDrawCirclesEnabled()) {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(set.getCircleColor());
                    c.drawCircle(x, y, radius, mRenderPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mRenderPaint.setColor(Color.WHITE);
                        c.drawCircle(x, y, radius / 2f, mRenderPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    float above = set.isDrawCirclesEnabled() ? radius : 0f;
                    // Values here always get one decimal and thousands separators and are drawn
                    // with the circles; the library draws them in a separate drawValues pass
                    // through the set's value formatter.
                    c.drawText(Utils.formatNumber(e.getY(), 1, true), x, y - above - Utils.convertDpToPixel(4f), mValuePaint);
                }
            }
        }
    }

    /** A vertical and a horizontal line through the highlighted point, in the set's highlight colour. */
    public void drawHighlighted(Canvas c, Highlight h) {
        LineData data = mChart.getData();
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        float x = mChart.getPixelForX(h.getX());
        float y = mChart.getPixelForY(h.getY() * mAnimator.getPhaseY());
        h.setDraw(x, y);
        mHighlightPaint.setColor(set.getHighLightColor());
        c.drawLine(x, content.top, x, content.bottom, mHighlightPaint);
        c.drawLine(content.left, y, content.right, y, mHighlightPaint);
    }
}
