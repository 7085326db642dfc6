/*
 * Keeps three matrices. The base matrix fits the drawable into the padded view, the supp matrix
 * holds the user's zoom and scroll, and apply joins them into the draw matrix given to the view.
 * Touch events feed a scale detector and a gesture detector. Pinches scale supp around the focus
 * point. Drags and flings move it, with keepInView holding the image in the view. Double taps, and
 * releases below base scale, zoom it to a target. Animations interpolate supp through one
 * ValueAnimator, which each new touch or animation cancels. onDrawableChanged must run after every
 * drawable or size change.
 */
package com.allaren.image.feature.zoom;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch, double-tap and drag zoom of an ImageView through its image matrix. The base matrix fits
 * the image in the view (in read mode, long images fill the width from the top); the user's zoom
 * and scroll are applied on top of it.
 */
public class ImageZoomer {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnViewLongPressListener {
        void onViewLongPress(View view, float x, float y);
    }

    public interface OnZoomListener {
        void onZoom(View view, float x, float y);
    }

    /**
     * Only pinches are capped, at four times the base scale.
     */
    private static final float MAX_SCALE_FACTOR = 4f;
    private static final int ANIMATION_DURATION = 200;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Besides feeding the view, getZoomScale and drawRect reuse it as scratch and overwrite it
     * with base times some supp.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer reused by scaleOf so reading a scale allocates nothing.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private boolean readMode;
    private boolean flingEnabled = true;
    private boolean touching;
    private ValueAnimator animator;
    private OnViewTapListener onViewTapListener;
    private OnViewLongPressListener onViewLongPressListener;
    private OnZoomListener onZoomListener;

    public ImageZoomer(ImageView imageView) {
        this.imageView = imageView;
        // setImageMatrix only takes effect in MATRIX scale type. recycle sets FIT_CENTER back.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector deliver the scroll, fling and tap
                // events that follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(ImageZoomer.this.imageView, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onViewLongPressListener != null) {
                    onViewLongPressListener.onViewLongPress(ImageZoomer.this.imageView, e.getX(), e.getY());
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // toggles between the default scale and twice the default (or full, if larger)
                float target = getZoomScale() > getBaseZoomScale() * 1.01f
                        ? getBaseZoomScale() : Math.max(getBaseZoomScale() * 2, getFullZoomScale());
                zoom(target, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to move with the finger.
                translate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!flingEnabled) {
                    return false;
                }
                // glides a tenth of a second's travel
                animateTranslate(velocityX / 10f, velocityY / 10f);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = getZoomScale() * factor;
                float max = getBaseZoomScale() * MAX_SCALE_FACTOR;
                if (newScale > max) {
                    // With base 0.5 the cap is 2. At current 1.8 with factor 1.25, the new scale
                    // would be 2.25, so the factor becomes 2 / 1.8 ≈ 1.11.
                    factor = max / getZoomScale();
                }
                // The pinch scales about the focus without keepInView, so the image's position is
                // clamped only by the next drag or zoom.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                if (onZoomListener != null) {
                    onZoomListener.onZoom(ImageZoomer.this.imageView, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        // Before layout the view's size is 0, so the base stays identity until onSizeChanged calls
        // this again.
        onDrawableChanged();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable it returns false, and the view handles the touch as usual.
        if (imageView.getDrawable() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            // A new finger stops any fling or zoom animation still running.
            cancelAnimation();
        }
        // The scale detector sees each event before the gesture detector does.
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // below the default scale snaps back
            if (getZoomScale() < getBaseZoomScale()) {
                zoom(getBaseZoomScale(), true);
            }
        }
        // Events are consumed during a pinch even when the gesture detector did not handle them.
        return handled || scaleDetector.isInProgress();
    }

    /**
     * Recomputes the base matrix for the current drawable and view size and drops the user's zoom.
     */
    public void onDrawableChanged() {
        Drawable drawable = imageView.getDrawable();
        int viewW = viewWidth(), viewH = viewHeight();
        baseMatrix.reset();
        // With no drawable, an unlaid view, or a drawable without intrinsic size (a ColorDrawable
        // reports -1), the base is left as identity.
        if (drawable != null && viewW > 0 && viewH > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
            // For a 1000x800 view and a 2000x1000 drawable, fit = min(0.5, 0.8) = 0.5. That gives
            // 1000x500, centred with a y offset of (800 - 500) / 2 = 150.
            float fit = Math.min(viewW / (float) dw, viewH / (float) dh);
            // Read mode applies when the drawable is taller for its width than the view. For a
            // 1000x2000 view (ratio 2) and a 1000x5000 drawable (ratio 5), the scale is 1 to fill
            // the width, with no translation, so the top edge shows.
            if (readMode && dh / (float) dw > viewH / (float) viewW) {
                float fillWidth = viewW / (float) dw;
                baseMatrix.postScale(fillWidth, fillWidth);
            } else {
                baseMatrix.postScale(fit, fit);
                baseMatrix.postTranslate((viewW - dw * fit) / 2f, (viewH - dh * fit) / 2f);
            }
        }
        // Resetting supp drops any zoom or scroll the user made on the previous drawable.
        suppMatrix.reset();
        apply();
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private float scaleOf(Matrix matrix) {
        matrix.getValues(values);
        // Uses the hypotenuse of the x scale and y skew, which gives the scale even if the matrix
        // were rotated.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies supp after base, so the user's zoom works in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private void translate(float dx, float dy) {
        keepInView(suppMatrix, dx, dy);
        apply();
    }

    /**
     * Moves supp by dx, dy, but keeps the image inside the view on a side where it is larger and
     * centred where smaller.
     */
    private void keepInView(Matrix supp, float dx, float dy) {
        RectF rect = new RectF();
        drawRect(supp, rect);
        int viewW = viewWidth(), viewH = viewHeight();
        if (rect.width() <= viewW) {
            // On a side where the image is no larger than the view, the requested dx is ignored
            // and the image is centred. A 600-wide image at left 50 in a 1000-wide view gets dx =
            // 200 - 50 = 150.
            dx = (viewW - rect.width()) / 2f - rect.left;
        } else {
            // On a larger side, the move is clamped so no gap opens. With left -100, right 1900,
            // view 1000 and dx 300: min(100, 300) = 100, max(-900, 100) = 100, so the left edge
            // lands at 0.
            dx = Math.max(viewW - rect.right, Math.min(-rect.left, dx));
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else {
            dy = Math.max(viewH - rect.bottom, Math.min(-rect.top, dy));
        }
        supp.postTranslate(dx, dy);
    }

    private void animateTranslate(float dx, float dy) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_DURATION);
        // Holds the fraction already applied, so each update moves only the new increment. The
        // parts add up to dx and dy unless keepInView clamps them.
        final float[] done = {0f};
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            translate(dx * (f - done[0]), dy * (f - done[0]));
            done[0] = f;
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the reference makes isWorking report false once cancelled.
            animator = null;
        }
    }

    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
        // Switching mode rebuilds the base and drops the user's zoom.
        onDrawableChanged();
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public void setOnViewLongPressListener(OnViewLongPressListener listener) {
        this.onViewLongPressListener = listener;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.onZoomListener = listener;
    }

    /**
     * Whether a finger is down or an animation runs.
     */
    public boolean isWorking() {
        return touching || (animator != null && animator.isRunning());
    }

    /**
     * Scale of the base (fit) matrix relative to the drawable.
     */
    public float getBaseZoomScale() {
        return scaleOf(baseMatrix);
    }

    /**
     * The scale at which the whole image fits in the view.
     */
    public float getFullZoomScale() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return 1f;
        }
        // Equals the fit scale. It differs from the base scale only in read mode, where the base
        // fills the width instead.
        return Math.min(viewWidth() / (float) drawable.getIntrinsicWidth(), viewHeight() / (float) drawable.getIntrinsicHeight());
    }

    /**
     * The current total scale (base times user zoom).
     */
    public float getZoomScale() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return scaleOf(drawMatrix);
    }

    public void zoom(float scale, boolean animate) {
        zoom(scale, viewWidth() / 2f, viewHeight() / 2f, animate);
    }

    /**
     * Zooms to scale (a total scale, as getZoomScale gives) around the point x, y of the view.
     */
    public void zoom(float scale, float x, float y, boolean animate) {
        float base = getBaseZoomScale();
        // Guards against dividing into a zero scale.
        if (base <= 0) {
            return;
        }
        Matrix target = new Matrix(suppMatrix);
        // The factor is relative to the current total scale. From 0.5 to a target of 1, the factor
        // is 2 about the point x, y.
        float factor = scale / getZoomScale();
        target.postScale(factor, factor, x, y);
        // keepInView with zero delta only clamps or centres the target, so the zoom ends inside
        // the view.
        keepInView(target, 0, 0);
        if (animate) {
            animateSuppTo(target, ANIMATION_DURATION);
        } else {
            suppMatrix.set(target);
            apply();
        }
        // The listener fires when the zoom starts, even if it is still animating.
        if (onZoomListener != null) {
            onZoomListener.onZoom(imageView, x, y);
        }
    }

    /**
     * Animates the user zoom to matrix over duration ms (the identity matrix restores the base).
     */
    public void animateToMatrix(Matrix matrix, long duration) {
        // Copied so the caller can reuse its matrix while the animation runs.
        animateSuppTo(new Matrix(matrix), duration);
    }

    private void animateSuppTo(Matrix target, long duration) {
        cancelAnimation();
        final float[] from = new float[9];
        final float[] to = new float[9];
        suppMatrix.getValues(from);
        target.getValues(to);
        final float[] now = new float[9];
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            for (int i = 0; i < 9; i++) {
                // Each of the nine values moves linearly, so at fraction 1 supp equals the target.
                now[i] = from[i] + (to[i] - from[i]) * f;
            }
            suppMatrix.setValues(now);
            apply();
        });
        animator.start();
    }

    /**
     * Where the drawable is drawn in the view now.
     */
    public void getDrawRect(RectF rect) {
        drawRect(suppMatrix, rect);
    }

    /**
     * Where the drawable is drawn in the view with supp as the user's zoom.
     */
    private void drawRect(Matrix supp, RectF rect) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            rect.setEmpty();
            return;
        }
        // Maps the drawable's intrinsic rect through base then supp into view coordinates.
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(supp);
        drawMatrix.mapRect(rect);
    }

    /**
     * Moves the image so that its point x, y (in drawn pixels) shows at the view's top-left.
     */
    public void location(float x, float y, boolean animate) {
        RectF rect = new RectF();
        getDrawRect(rect);
        // With rect.left at -200 and x = 500, dx = -300, so the left edge moves to -500 and point
        // 500 sits at the view's left. The move is not clamped by keepInView.
        float dx = -x - rect.left;
        float dy = -y - rect.top;
        if (animate) {
            Matrix target = new Matrix(suppMatrix);
            target.postTranslate(dx, dy);
            animateSuppTo(target, ANIMATION_DURATION);
        } else {
            suppMatrix.postTranslate(dx, dy);
            apply();
        }
    }

    public void reset() {
        // Goes straight back to the base fit, with no animation.
        cancelAnimation();
        suppMatrix.reset();
        apply();
    }

    public void recycle() {
        cancelAnimation();
        // Sets FIT_CENTER whatever scale type the view had before the zoomer took over.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
