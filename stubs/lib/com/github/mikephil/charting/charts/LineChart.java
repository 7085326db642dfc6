/*
 * Stand-in for com.github.mikephil.charting.charts.LineChart of MPAndroidChart 3.0.x
 * (com.github.PhilJay:MPAndroidChart is not served). A view that draws its LineData as lines on
 * its canvas, with grid, axes and their labels, legend and description, and takes touches: a tap
 * highlights the nearest entry (and shows the marker), a drag pans when zoomed in (and slows down
 * after a fling) or else moves the highlight, and a pinch zooms.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ViewGroup directly, while the library's LineChart inherits through BarLineChartBase and
 * Chart, so only the members written here exist on it.
 */
public class LineChart extends ViewGroup {

    private static final String NO_DATA_TEXT = "No chart data available.";

    protected LineData mData;
    protected LineChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Legend mLegend;
    protected Description mDescription;
    protected MarkerView mMarker;
    protected Highlight mHighlight;
    protected OnChartValueSelectedListener mSelectionListener;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoomEnabled;
    private boolean mHighlightPerDragEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;

    private Paint mTextPaint;
    private Paint mLinePaint;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;
    private int mTouchMode;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_HIGHLIGHT_DRAG = 2;
    private static final int TOUCH_PINCH = 3;
    private float mVelocityX;
    private float mVelocityY;
    private long mLastFlingFrame;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Creates the parts of the chart; a subclass may replace the renderer after calling this. */
    protected void init() {
        setWillNotDraw(false);
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mDescription = new Description();
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Only single taps are handled. The library's touch listener also zooms in on a double tap
        // by default, and a double tap does nothing here.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
                highlightValue(h == null || h.equalTo(mHighlight) ? null : h);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float fx = factor;
                float fy = factor;
                if (!mPinchZoomEnabled) {
                    // Without pinch zoom each axis follows the fingers' spread along it.
                    fx = detector.getPreviousSpanX() > 0 ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                    fy = detector.getPreviousSpanY() > 0 ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
                }
                mViewPortHandler.zoom(mScaleXEnabled ? fx : 1f, mScaleYEnabled ? fy : 1f, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public LineData getData() {
        return mData;
    }

    /** Sets the data and clears any highlight. */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    /** Re-reads the data's ranges; call after the data changed. */
    public void notifyDataSetChanged() {
        // Both y axes get the range of all data sets together. The library gives the left and the
        // right axis the range of just the sets that depend on each.
        if (mData != null && mData.getEntryCount() > 0) {
            mXAxis.calculate(mData.getXMin(), mData.getXMax());
            mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
            mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        }
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** True: a pinch zooms both axes alike; false: each axis by the spread along it. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /** How much of a fling's speed is kept per frame, from 0 (stops at once) to 0.999. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Highlights the value (null clears) and tells the listener. */
    public void highlightValue(Highlight h) {
        // This form always notifies the listener. In the library, the one-argument highlightValue
        // passes false for calling the listener, and only highlights made by touch report a
        // selection.
        Entry e = null;
        if (h != null && mData != null) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            e = set == null ? null : set.getEntryForXValue(h.getX());
        }
        mHighlight = e == null ? null : h;
        if (mSelectionListener != null) {
            if (mHighlight == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, mHighlight);
            }
        }
        invalidate();
    }

    /** The entry nearest the touch: nearest in x, then among the data sets nearest in y. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        RectF content = mViewPortHandler.getContentRect();
        if (mData == null || x < content.left || x > content.right) {
            return null;
        }
        float xValue = getValueForPixelX(x);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            Entry e = mData.getDataSetByIndex(i).getEntryForXValue(xValue);
            if (e == null) {
                continue;
            }
            float distance = Math.abs(getPixelForX(e.getX()) - x) * 1000f + Math.abs(getPixelForY(e.getY()) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    /** The pixel x of an x value, with zoom and pan. */
    public float getPixelForX(float x) {
        RectF content = mViewPortHandler.getContentRect();
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        float share = range == 0 ? 0.5f : (x - mXAxis.mAxisMinimum) / range;
        return content.left + mViewPortHandler.getTransX() + share * content.width() * mViewPortHandler.getScaleX();
    }

    /** The pixel y of a y value on the left axis's range, with zoom and pan. */
    public float getPixelForY(float y) {
        RectF content = mViewPortHandler.getContentRect();
        // Every y value is placed by the left axis's range, also for data sets on the right axis.
        // The library converts each axis with its own transformer.
        float range = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;
        float share = range == 0 ? 0.5f : (y - mAxisLeft.mAxisMinimum) / range;
        return content.top + mViewPortHandler.getTransY() + (1f - share) * content.height() * mViewPortHandler.getScaleY();
    }

    private float getValueForPixelX(float px) {
        RectF content = mViewPortHandler.getContentRect();
        float width = content.width() * mViewPortHandler.getScaleX();
        float share = width == 0 ? 0 : (px - content.left - mViewPortHandler.getTransX()) / width;
        return mXAxis.mAxisMinimum + share * (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);
    }

    private float getValueForPixelY(float py) {
        RectF content = mViewPortHandler.getContentRect();
        float height = content.height() * mViewPortHandler.getScaleY();
        float share = height == 0 ? 0 : 1f - (py - content.top - mViewPortHandler.getTransY()) / height;
        return mAxisLeft.mAxisMinimum + share * (mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    /**
     * Empty here, so child views are never laid out. The library's chart lays each child over its
     * full bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    private boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    private float textHeight(AxisBase axis) {
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        float width = 0f;
        for (float value : axisValues(axis.mAxisMinimum, axis.mAxisMaximum, axis.getLabelCount())) {
            width = Math.max(width, mTextPaint.measureText(label(axis, value, axisInterval(axis.mAxisMinimum, axis.mAxisMaximum, axis.getLabelCount()))));
        }
        return width;
    }

    private void calculateOffsets() {
        float pad = Utils.convertDpToPixel(5f);
        float left = pad + (yLabelWidth(mAxisLeft) > 0 ? yLabelWidth(mAxisLeft) + pad : 0);
        float right = pad + (yLabelWidth(mAxisRight) > 0 ? yLabelWidth(mAxisRight) + pad : 0);
        float top = pad;
        float bottom = pad;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += textHeight(mXAxis) + pad;
            } else {
                top += textHeight(mXAxis) + pad;
            }
        }
        if (mLegend.isEnabled() && mLegend.getForm() != Legend.LegendForm.NONE) {
            bottom += textHeight(mXAxis) + pad;
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    /** A round step (1, 2 or 5 times a power of ten) that gives about count labels over the range. */
    private static float axisInterval(float min, float max, int count) {
        double raw = Math.abs(max - min) / Math.max(1, count);
        if (raw <= 0 || Double.isInfinite(raw) || Double.isNaN(raw)) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double step = normalized > 5 ? 10 : normalized > 2 ? 5 : normalized > 1 ? 2 : 1;
        return (float) (step * magnitude);
    }

    /** The multiples of the step that lie in [min, max]. */
    private static List<Float> axisValues(float min, float max, int count) {
        List<Float> values = new ArrayList<>();
        float interval = axisInterval(min, max, count);
        double first = Math.ceil(min / interval) * interval;
        for (double v = first; v <= max + interval * 1e-4 && values.size() <= 100; v += interval) {
            values.add((float) Math.min(Math.max(v, min), max));
        }
        return values;
    }

    private static String label(AxisBase axis, float value, float interval) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        int digits = interval >= 1 ? 0 : (int) Math.ceil(-Math.log10(interval));
        return Utils.formatNumber(value, digits, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();

        // The values visible in the content area, for grid lines and labels. X labels stay inside
        // the data's own x range, so a formatter only sees x values the data spans.
        float xMin = Math.max(mData.getXMin(), getValueForPixelX(content.left));
        float xMax = Math.min(mData.getXMax(), getValueForPixelX(content.right));
        float yMin = Math.max(mAxisLeft.mAxisMinimum, getValueForPixelY(content.bottom));
        float yMax = Math.min(mAxisLeft.mAxisMaximum, getValueForPixelY(content.top));
        int xCount = mXAxis.getLabelCount();
        List<Float> xValues = axisValues(xMin, xMax, xCount);
        YAxis yAxis = mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight;
        List<Float> yValues = axisValues(yMin, yMax, yAxis.getLabelCount());

        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(mXAxis.getGridColor());
            for (float v : xValues) {
                float x = getPixelForX(v);
                canvas.drawLine(x, content.top, x, content.bottom, mLinePaint);
            }
        }
        if (yAxis.isEnabled() && yAxis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(yAxis.getGridColor());
            for (float v : yValues) {
                float y = getPixelForY(v);
                canvas.drawLine(content.left, y, content.right, y, mLinePaint);
            }
        }
        if (yAxis.isEnabled() && yAxis.isDrawZeroLineEnabled() && yMin <= 0 && yMax >= 0) {
            mLinePaint.setColor(yAxis.getZeroLineColor());
            float y = getPixelForY(0f);
            canvas.drawLine(content.left, y, content.right, y, mLinePaint);
        }

        int save = canvas.save();
        canvas.clipRect(content);
        mRenderer.drawData(canvas);
        mRenderer.drawExtras(canvas);
        if (mHighlight != null) {
            mRenderer.drawHighlighted(canvas, mHighlight);
        }
        canvas.restoreToCount(save);

        drawAxes(canvas, content, xValues, xMin, xMax, yMin, yMax);

        if (mHighlight != null && mMarker != null && mData != null) {
            ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXValue(mHighlight.getX());
            float x = mHighlight.getDrawX();
            float y = mHighlight.getDrawY();
            if (e != null && content.contains(x, y)) {
                mMarker.refreshContent(e, mHighlight);
                mMarker.draw(canvas, x, y);
            }
        }

        drawLegendAndDescription(canvas, content);
    }

    private void drawAxes(Canvas canvas, RectF content, List<Float> xValues, float xMin, float xMax, float yMin, float yMax) {
        float pad = Utils.convertDpToPixel(5f);
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                mLinePaint.setColor(mXAxis.getAxisLineColor());
                float y = bottom ? content.bottom : content.top;
                canvas.drawLine(content.left, y, content.right, y, mLinePaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                float height = textHeight(mXAxis);
                mTextPaint.setColor(mXAxis.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float interval = axisInterval(xMin, xMax, mXAxis.getLabelCount());
                float baseline = bottom ? content.bottom + pad + height - mTextPaint.getFontMetrics().descent : content.top - pad - mTextPaint.getFontMetrics().descent;
                for (float v : xValues) {
                    canvas.drawText(label(mXAxis, v, interval), getPixelForX(v), baseline, mTextPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
            float x = left ? content.left : content.right;
            if (axis.isDrawAxisLineEnabled()) {
                mLinePaint.setColor(axis.getAxisLineColor());
                canvas.drawLine(x, content.top, x, content.bottom, mLinePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                textHeight(axis);
                mTextPaint.setColor(axis.getTextColor());
                mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float interval = axisInterval(yMin, yMax, axis.getLabelCount());
                float shift = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
                for (float v : axisValues(yMin, yMax, axis.getLabelCount())) {
                    canvas.drawText(label(axis, v, interval), left ? x - pad : x + pad, getPixelForY(v) + shift, mTextPaint);
                }
            }
        }
    }

    private void drawLegendAndDescription(Canvas canvas, RectF content) {
        float pad = Utils.convertDpToPixel(5f);
        if (mLegend.isEnabled() && mLegend.getForm() != Legend.LegendForm.NONE) {
            mTextPaint.setTextSize(Utils.convertDpToPixel(mLegend.getTextSize()));
            mTextPaint.setColor(mLegend.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            float form = Utils.convertDpToPixel(8f);
            float x = content.left;
            float baseline = getHeight() - pad - mTextPaint.getFontMetrics().descent;
            Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                ILineDataSet set = mData.getDataSetByIndex(i);
                String text = set.getLabel();
                if (text == null || text.isEmpty()) {
                    continue;
                }
                formPaint.setColor(set.getColor());
                // A square is drawn for every legend form except NONE. The library draws a circle
                // for CIRCLE and a line for LINE.
                canvas.drawRect(x, baseline - form, x + form, baseline, formPaint);
                x += form + pad / 2f;
                canvas.drawText(text, x, baseline, mTextPaint);
                x += mTextPaint.measureText(text) + pad * 2f;
            }
        }
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            mTextPaint.setTextSize(Utils.convertDpToPixel(mDescription.getTextSize()));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - pad, getHeight() - pad - mTextPaint.getFontMetrics().descent, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if (mScaleXEnabled || mScaleYEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityX = mVelocityY = 0f;
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mTouchMode = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mScaleXEnabled || mScaleYEnabled) {
                    mTouchMode = TOUCH_PINCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_NONE && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    if (mDragEnabled && mViewPortHandler.isZoomed()) {
                        mTouchMode = TOUCH_DRAG;
                    } else if (mHighlightPerDragEnabled) {
                        mTouchMode = TOUCH_HIGHLIGHT_DRAG;
                    }
                }
                if (mTouchMode == TOUCH_DRAG) {
                    mViewPortHandler.translate(event.getX() - mLastX, event.getY() - mLastY);
                    invalidate();
                } else if (mTouchMode == TOUCH_HIGHLIGHT_DRAG) {
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h != null && !h.equalTo(mHighlight)) {
                        highlightValue(h);
                    }
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == TOUCH_DRAG) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    mVelocityX = mVelocityTracker.getXVelocity();
                    mVelocityY = mVelocityTracker.getYVelocity();
                    mLastFlingFrame = SystemClock.uptimeMillis();
                    postOnAnimation(this::decelerate);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = TOUCH_NONE;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    /** One frame of a fling: moves by the speed, then keeps the friction coefficient's share of it. */
    private void decelerate() {
        if (mTouchMode != TOUCH_NONE || (Math.abs(mVelocityX) < 1f && Math.abs(mVelocityY) < 1f)) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float seconds = (now - mLastFlingFrame) / 1000f;
        mLastFlingFrame = now;
        mVelocityX *= mDragDecelerationFrictionCoef;
        mVelocityY *= mDragDecelerationFrictionCoef;
        boolean moved = mViewPortHandler.translate(mVelocityX * seconds, mVelocityY * seconds);
        if (moved || seconds == 0f) {
            invalidate();
            postOnAnimation(this::decelerate);
        }
    }
}
