/*
 * Draws an animated two-layer water wave that fills the view up to an adjustable level.
 * buildShader renders one sine period, filled below the curve, into a bitmap the size of the view
 * and wraps it in a shader that repeats sideways and clamps vertically. drawWaves fills the whole
 * view twice through that shader, moving it each time with a matrix built from the shared offset,
 * waterLevel and amplitudeRatio fields. An endless linear animator sweeps offset from 0 to 1, a
 * separate decelerating animator moves waterLevel, and both call invalidate so onDraw repaints.
 * The wave animator starts at construction and is resumed or stopped as the view attaches,
 * detaches or changes visibility.
 */
package com.allaren.alchemy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.BitmapUtils;
import com.allaren.alchemy.utils.ColorUtils;

public class WaveView extends View
{

    /**
     * Created once by startWaveAnimation and reused afterwards; later calls only restart it.
     */
    ValueAnimator waveAnimator;
    /**
     * Replaced with a new animator on every setWaterLevelRatio call.
     */
    ValueAnimator levelAnimator;

    private Paint paint;
    private BitmapShader shader;
    private Matrix matrix;

    /**
     * Vertical midline of the wave bitmap, set by buildShader; drawWaves scales around it so
     * amplitude changes keep the wave centred there.
     */
    private float centerY;
    /**
     * Horizontal phase in the range 0 to 1, as a fraction of the view width.
     */
    private float offset;

    private int waveColor;
    /**
     * Range 0 to 1; at 0.5 the bitmap's own midline lands on the view's middle, so the vertical
     * shift is zero.
     */
    private float waterLevel = 0.5f;
    /**
     * Relative to the 0.15 the bitmap was drawn with: 0.3 doubles the vertical swing and 0.075
     * halves it.
     */
    private float amplitudeRatio;

    private static final double PI2 = 2 * Math.PI;

    public WaveView(Context context)
    {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        offset = 0;
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Only the wave colour is read from XML, falling back to the built-in default when the
        // attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveView, defStyleAttr, 0);
        waveColor = a.getColor(R.styleable.WaveView_wv_waveColor, 0xFFDD004C);
        a.recycle();

        amplitudeRatio = 0.15f;

        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);

        // Starting here means offset animates even before attachment; onAttachedToWindow then
        // calls resume, which finds the animator already started.
        startWaveAnimation();
    }

    private void drawWaves(Canvas canvas)
    {
        // onDraw clears the paint's shader when no bitmap can be built, so it is put back here
        // before drawing.
        if (paint.getShader() == null)
        {
            paint.setShader(shader);
        }
        // Scales y about centerY by amplitudeRatio / 0.15: with a 200 px tall view and a ratio of
        // 0.3, the bitmap's 30 px swing becomes 60 px around y = 100. Shifting x by offset * width
        // moves one full period per animation cycle, because the bitmap is exactly one period
        // wide.
        matrix.setScale(1, amplitudeRatio / 0.15f, 0, centerY);
        //        Y轴方向上平移只和 waterLevel 有关
        matrix.postTranslate(offset * getWidth(), (0.5f - waterLevel) * getHeight());
        shader.setLocalMatrix(matrix);
        paint.setColor(waveColor);
        // Pixels above the curve are transparent in the bitmap, so only the area under the wave is
        // painted. Where the shift exposes space past the bitmap's bottom, CLAMP repeats the
        // filled last row: at waterLevel 1 the shift is -0.5 * height.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // The second layer moves at twice the speed: at offset 0.25 the first layer is shifted a
        // quarter width and the second a half width, so the two translucent fills drift against
        // each other and stack where they overlap.
        matrix.setScale(1, amplitudeRatio / 0.15f, 0, centerY);
        //        Y轴方向上平移只和 waterLevel 有关
        matrix.postTranslate(2 * offset * getWidth(), (0.5f - waterLevel) * getHeight());
        shader.setLocalMatrix(matrix);
        paint.setColor(waveColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

    }

    private void buildShader()
    {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0; returning leaves shader null so onDraw tries again on a
        // later frame.
        if (w <= 0 || h <= 0)
        {
            return;
        }

        // Omega is 2π / w, so the sine completes exactly one period across the width and
        // horizontal tiles join without a seam. With w = 400, column 100 gives sin(π/2) = 1, the
        // lowest point of the curve at centerY + 0.15 * h.
        double wAxisOmega = PI2 / w;
        float yAxisMaxValue = h * 0.15f;
        centerY = 0.5f * h;

        Bitmap bitmap = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        // One pixel past the width and height, so the last column and the bottom edge are fully
        // covered.
        int waveWidth = w + 1;
        int waveHeight = h + 1;

        // Fill colour is the result of ColorUtils.adjustAlpha on waveColor with 0.2, and each of
        // the two layers is drawn with this same bitmap.
        wavePaint.setColor(ColorUtils.adjustAlpha(waveColor, 0.2f));

        // 逐列画竖线，组成一个周期的正弦波形
        for (int i = 0; i < waveWidth; i++)
        {
            // Each column is a vertical line from the curve down to the bottom, so the strip under
            // the wave is filled and everything above stays transparent.
            canvas.drawLine(i, (float) (centerY + yAxisMaxValue * Math.sin(wAxisOmega * i)), i, waveHeight, wavePaint);

        }

        // REPEAT lets the horizontal translation wrap around endlessly; CLAMP extends the bottom
        // (filled) and top (empty) rows when the water level shifts the bitmap vertically.
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }


    private void startWaveAnimation()
    {
        // Reuses the existing animator so repeated calls never stack listeners.
        if (waveAnimator != null)
        {
            if (!waveAnimator.isStarted())
            {
                waveAnimator.start();
            }
            return;
        }
        waveAnimator = ValueAnimator.ofFloat(0, 1);
        waveAnimator.setRepeatMode(ValueAnimator.RESTART);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setDuration(2000);
        waveAnimator.setInterpolator(new LinearInterpolator());

        waveAnimator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            // Skips the redraw when the frame value has not changed.
            if (offset != value)
            {
                offset = value;
                invalidate();
            }
        });

        waveAnimator.start();
    }

    public void resume()
    {
        if (waveAnimator != null)
        {
            // Restarts the animator when it is either not started or not running.
            if (!waveAnimator.isStarted() || !waveAnimator.isRunning())
            {
                waveAnimator.start();
            }
        } else
        {
            startWaveAnimation();
        }
    }

    public void stopAnimations()
    {
        if (waveAnimator != null && waveAnimator.isRunning())
        {
            // Cancel leaves offset where it was, so a later restart resumes from 0 without jumping
            // to the end value first.
            waveAnimator.cancel();
        }
        if (levelAnimator != null && levelAnimator.isRunning())
        {
            // end rather than cancel jumps waterLevel straight to its target, so a stopped view is
            // not left at an intermediate level.
            levelAnimator.end();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        resume();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stopAnimations();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Skips drawing in the layout editor, where the animation and bitmap are not wanted.
        if (isInEditMode())
        {
            return;
        }
        if (shader == null)
        {
            // Built lazily here in case onSizeChanged ran while the size was still zero.
            buildShader();
        }
        if (shader != null)
        {
            drawWaves(canvas);
        } else
        {
            // Still no size, so the animation is stopped rather than invalidating every frame for
            // nothing.
            stopAnimations();
            paint.setShader(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode())
        {
            return;
        }
        // Rebuilds the bitmap and centerY so one wave period always matches the current width.
        buildShader();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility changes start or stop the animation; changes reported
        // for ancestors are ignored.
        if (changedView == this)
        {
            if (visibility == VISIBLE)
            {
                resume();
            } else
            {
                stopAnimations();
            }
        }
    }

    /**
     * 设置振幅，默认0.15f
     */
    public void setAmplitudeRatio(float amplitudeRatio)
    {
        if (this.amplitudeRatio != amplitudeRatio)
        {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    /**
     * 设置水位，取值从0至1
     */
    public void setWaterLevelRatio(@FloatRange(from = 0, to = 1) float waterLevelRatio)
    {
        // Cancelled first so two animators never write waterLevel at the same time.
        if (levelAnimator != null)
        {
            levelAnimator.cancel();
        }

        // Starts from the current waterLevel, so a call made mid-animation continues smoothly from
        // where the level is now.
        levelAnimator = ValueAnimator.ofFloat(waterLevel, waterLevelRatio);
        levelAnimator.setDuration(1000);
        levelAnimator.setInterpolator(new DecelerateInterpolator());
        levelAnimator.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            if (waterLevel != value)
            {
                waterLevel = value;
                invalidate();
            }
        });
        levelAnimator.start();

    }

}
