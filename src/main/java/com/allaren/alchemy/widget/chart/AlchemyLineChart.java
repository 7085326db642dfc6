/*
 * Extends the charting library's line chart so that it keeps touch gestures away from its parents
 * while a finger is down, and it reports itself as scrollable in every direction. init swaps in a
 * renderer whose fill drawing just delegates to the stock renderer. onTouchEvent switches parent
 * interception around each gesture and then hands the event to the library.
 */
package com.allaren.alchemy.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.renderer.LineChartRenderer;

public class AlchemyLineChart extends LineChart {

	public AlchemyLineChart(Context context) {
		super(context);
	}

	public AlchemyLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlchemyLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The replacement renderer is built from mAnimator and mViewPortHandler after super.init() has
	 * run, so it overwrites the renderer the superclass installed.
	 */
	@Override
	protected void init() {
		super.init();

		this.mRenderer = new LineChartRenderer(this, this.mAnimator, this.mViewPortHandler) {
			@Override
			protected void drawFilledPath(Canvas c, Path path, Drawable drawable) {
				super.drawFilledPath(c, path, drawable);
			}
		};
	}

	/**
	 * Both scroll checks return true for any direction, so a parent that asks whether the chart
	 * can still scroll is told yes and leaves the gesture to it.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return true;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// On the first touch the parent chain is told not to intercept, so a scrolling container
		// does not take over a drag along the chart. Up, cancel and outside events hand
		// interception back.
		case MotionEvent.ACTION_DOWN: {
			requestDisallowInterceptTouchEvent(true);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE: {
			requestDisallowInterceptTouchEvent(false);
			break;
		}
		}
		return super.onTouchEvent(event);
	}
}
