package com.allaren.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allaren.image.core.DisplayOptions;
import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.feature.zoom.ImageZoomer;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.DisplayCache;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.ImageTarget;

/**
 * An ImageView with its own display options and listener that loads images through ImageLoader,
 * cancels its request when detached, and can zoom.
 */
@SuppressLint("AppCompatCustomView")
public class LoaderImageView extends ImageView implements ImageTarget {

    private DisplayOptions options = new DisplayOptions();
    private DisplayListener displayListener;
    private DisplayCache displayCache;
    private ImageZoomer imageZoomer;
    private boolean largeImageEnabled;

    public LoaderImageView(Context context) {
        this(context, null);
    }

    public LoaderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public DisplayOptions getOptions() {
        return options;
    }

    /**
     * Takes a copy of the option set registered under name with ImageLoader.putOptions.
     */
    public void setOptionsByName(Enum<?> name) {
        options = new DisplayOptions(ImageLoader.getOptions(name));
    }

    @Override
    public DisplayListener getDisplayListener() {
        return displayListener;
    }

    public void setDisplayListener(DisplayListener listener) {
        this.displayListener = listener;
    }

    @Override
    public DisplayCache getDisplayCache() {
        return displayCache;
    }

    @Override
    public void setDisplayCache(DisplayCache displayCache) {
        this.displayCache = displayCache;
    }

    public ImageRequest displayImage(String uri) {
        return ImageLoader.with(getContext()).display(uri, this).commit();
    }

    public ImageRequest displayResourceImage(int resId) {
        return displayImage("android.resource://" + getContext().getPackageName() + "/" + resId);
    }

    public void setSupportZoom(boolean supportZoom) {
        if (supportZoom && imageZoomer == null) {
            imageZoomer = new ImageZoomer(this);
        } else if (!supportZoom && imageZoomer != null) {
            imageZoomer.recycle();
            imageZoomer = null;
        }
    }

    public boolean isZoomEnabled() {
        return imageZoomer != null;
    }

    public ImageZoomer getImageZoomer() {
        return imageZoomer;
    }

    /**
     * Marks the view as showing large images: its options decode them with largeImage set.
     */
    public void setSupportLargeImage(boolean supportLargeImage) {
        largeImageEnabled = supportLargeImage;
        options.setLargeImage(supportLargeImage);
    }

    public boolean isLargeImageEnabled() {
        return largeImageEnabled;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageZoomer != null) {
            imageZoomer.onDrawableChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (imageZoomer != null) {
            imageZoomer.onDrawableChanged();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageZoomer != null && imageZoomer.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Drawable drawable = getDrawable();
        if (drawable instanceof LoadingDrawable) {
            ImageRequest request = ((LoadingDrawable) drawable).getRequest();
            if (request != null) {
                request.cancel(CancelCause.ON_DETACHED_FROM_WINDOW);
            }
        }
    }
}
