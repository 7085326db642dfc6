/*
 * Shows one media item inside a preview pager: a cached thumbnail first when one is on disk, then
 * the full-size image. bindContent builds the url and display options, registers a display
 * listener and starts the first request. Each completion or error of that request goes through
 * loadImage, and the loaded flag tells it whether the full-size url still has to be requested or
 * has just finished. Taps and long presses are forwarded to the host activity, pulls are reported
 * to the callback as progress or exit, and applyDrawable keeps animated images in step with page
 * visibility.
 */
package com.allaren.alchemy.component.preview.image;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.image.ImageStyle;
import com.allaren.alchemy.component.image.ImageUrlBuilder;
import com.allaren.alchemy.component.image.drawable.RoundedDrawableFactory;
import com.allaren.alchemy.component.preview.model.PreviewInfo;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.imagecallback.EmptyImageListener;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.display.TransitionDisplayer;
import com.allaren.image.drawable.AnimatableDrawable;
import com.allaren.image.feature.zoom.ImageZoomer;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageFrom;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.LoadPriority;
import com.allaren.image.placeholder.ColorPlaceholder;
import com.allaren.image.placeholder.PlaceholderWrapper;
import com.allaren.image.util.DrawableUtils;
import com.allaren.widget.layout.PullToFlingLayout;

public class PreviewImageFragment extends PreviewPageFragment implements View.OnClickListener {

    /**
     * Inflated pull layout; the image view is inserted at index 0, beneath the layout's own
     * children.
     */
    private PullToFlingLayout container;

    private String url;
    private AdoreImageView imageView;
    /**
     * True once the full-size url has been requested, or when the cached thumbnail counts as the
     * full image because url starts with it.
     */
    private boolean loaded;//首次加载

    /**
     * Built from the media size on each bind and used as the loading image while the full-size url
     * loads.
     */
    private RoundedDrawableFactory placeholder;

    /**
     * Info and position go into the arguments under "data" and "position"; the callback is set
     * directly on the field, not in the bundle.
     */
    public static PreviewImageFragment newInstance(PreviewInfo info, int position, BasePreviewActivity.PreviewCallback callback) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Acts only when the unwrapped drawable is animatable: it sets the loop count and ties
     * playback to the page. With autoPlay, a pending start position is applied once and then
     * cleared in info, so later calls do not seek again. For example, a stored 1500 gives
     * seekTo(1500) and resets info to 0.
     */
    private void applyDrawable(Drawable d, boolean forward, boolean autoPlay) {
        if (d != null) {
            Drawable innerDrawable = DrawableUtils.getInnerDrawable(d);
            if (innerDrawable != null && innerDrawable instanceof AnimatableDrawable) {
                ((AnimatableDrawable) innerDrawable).setLoopCount(0);
                ((AnimatableDrawable) innerDrawable).followPageVisible(forward, autoPlay);
                if (autoPlay) {
                    long startPlayPosition = info.getStartPlayPosition();
                    if (startPlayPosition > 0) {
                        info.setStartPlayPosition(0);//清除
                        ((AnimatableDrawable) innerDrawable).seekTo((int) startPlayPosition);
                    }
                }
            }
        }
    }

    /**
     * Only the page the user can see gets IMMEDIATE priority; a null request is skipped.
     */
    private void prioritizeRequest(ImageRequest request) {
        if (getUserVisibleHint() && request != null) {
            request.setPriority(LoadPriority.IMMEDIATE);
        }
    }

    private void loadImage(boolean success) {
        // A display callback can arrive after the page's lifecycle has ended.
        if (isLifecycleDestroyed()) {
            return;
        }

        if (callback != null) {
            callback.onPageReady(position);
        }

        // This branch runs only when a cached thumbnail that differs from url was shown first: the
        // thumbnail finishing triggers the full-size request.
        if (!loaded) {
            loaded = true;

            // Only after a successful thumbnail is the transition displayer added and the error
            // and loading images wrapped. After a failed thumbnail, url loads with the options
            // from bindContent.
            if (success) {
                imageView.getOptions().setDisplayer(new TransitionDisplayer()).setErrorImage(new PlaceholderWrapper(imageView.getOptions().getErrorImage())).setLoadingImage(new PlaceholderWrapper(placeholder));
            }

            prioritizeRequest(imageView.displayImage(url));
        } else {
            // Reached when the full-size request itself finished, whether it succeeded or failed.
            findView(R.id.loading_layout).setVisibility(View.GONE);

            if (success) {
                // Once the final image is shown with zoom on, clicks reach the activity only
                // through the zoomer's tap and long-press listeners set in bindContent.
                if (imageView.isZoomEnabled()) {
                    imageView.setOnClickListener(null);
                    imageView.setOnLongClickListener(null);
                }
            }
        }
    }

    /**
     * Returns false when the fragment has no activity or the activity does not implement
     * OnLongClickListener.
     */
    private boolean dispatchLongClick(View v) {
        boolean handled = false;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof View.OnLongClickListener) {
                handled = ((View.OnLongClickListener) activity).onLongClick(v);
            }
        }

        return handled;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        container = (PullToFlingLayout) inflater.inflate(R.layout.fragment_preview, parent, false);

        imageView = new AdoreImageView(getContext());
        imageView.setId(R.id.image_view);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(imageView, 0, params);

        // Progress is the pull distance over the content height. For example, with a height of
        // 2000 and dy -500, progress is 0.25 and onScroll gets 0.75; a pull of 2000 or more gives
        // onExit.
        container.setOnPullListener((dx, dy) -> {

            if (callback != null) {
                float progress = (float) Math.abs(dy) / contentView.getHeight();
                if ((int) progress >= 1) {
                    callback.onExit(position);
                } else {
                    callback.onScroll(1 - progress, position);
                }
            }

        });

        return container;
    }

    @Override
    protected void bindContent(final View view) {
        MediaBean mediaBean = info.getMediaBean();

        // Always asks for the original size, with the media's GIF flag and dimensions.
        url = new ImageUrlBuilder(mediaBean.getUrl())
                .setGif(mediaBean.isGif())
                .setSize(mediaBean.getWidth(), mediaBean.getHeight())
                .setOriginal(true)
                .build();

        String thumb = info.getThumb();

        // Reset on every bind so the state from an earlier item does not carry over.
        loaded = false;

        imageView.setOptionsByName(ImageStyle.RECT);

        placeholder = new RoundedDrawableFactory(0xff999999, mediaBean.getWidth(), mediaBean.getHeight(), -1);
        imageView.getOptions()
                .setCorrectImageOrientation(true)
                .setMaxSize(UiUtils.getScreenWidth(), UiUtils.getScreenHeight())
                .setLoadingImage(new ColorPlaceholder(0))
                .setErrorImage(new RoundedDrawableFactory(0xff999999, mediaBean.getWidth(), mediaBean.getHeight(), R.drawable.ic_launcher_round));

        imageView.setOnClickListener(this::onClick);
        imageView.setOnLongClickListener(this::dispatchLongClick);

        imageView.getOptions().setDecodeGifImage(true);

        // Zoom is on for every non-GIF and for long GIFs, but large-image support only for
        // non-GIFs. The zoomer's tap and long press go to the same handlers as the view's.
        if (!info.getMediaBean().isGif() || MediaBean.isLongImage(info.getMediaBean())) {
            imageView.setSupportZoom(true);

            if (!info.getMediaBean().isGif()) {
                imageView.setSupportLargeImage(true);
            }

            imageView.getImageZoomer().setReadMode(true);
            imageView.getImageZoomer().setFlingEnabled(true);
            imageView.getImageZoomer().setOnViewTapListener((v, x, y) -> PreviewImageFragment.this.onClick(v));
            imageView.getImageZoomer().setOnViewLongPressListener((v, x, y) -> dispatchLongClick(v));
        }

        // Gets the callbacks for the thumbnail request and for the full-size request; loadImage
        // tells them apart through loaded.
        imageView.setDisplayListener(new EmptyImageListener() {
            @Override
            public void onCompleted(Drawable drawable, ImageFrom imageFrom, ImageAttrs imageAttrs) {
                loadImage(true);

                // Autoplays the drawable; whether the page is active decides the forward argument.
                applyDrawable(drawable, isPageActive(), true);
            }

            @Override
            public void onError(ErrorCause cause) {
                loadImage(false);
            }
        });

        boolean selfLoadNeeded = true;

        DiskCacheEntry cacheEntry;
        // Uses the thumbnail only if it is non-empty, has a disk cache entry, and that entry's
        // file is not empty. The assignment inside the condition runs only after the emptiness
        // check passes.
        if (!TextUtils.isEmpty(thumb) && (cacheEntry = ImageLoader.with(getContext()).getConfiguration().getDiskCache().get(thumb)) != null && !FileUtils.isEmptyFile(cacheEntry.getFile())) {
            //缓存有图片

            selfLoadNeeded = false;

            // A url that begins with the thumbnail is treated as the same image, so no second
            // request follows.
            if (url != null && url.startsWith(thumb)) {
                loaded = true;
            }

            prioritizeRequest(imageView.displayImage(thumb));
        }

        // No usable thumbnail, so url is requested at once. The placeholder replaces the initial
        // loading image only when a callback is present.
        if (selfLoadNeeded && !loaded) {
            if (callback != null) {
                callback.onPageReady(position);
                imageView.getOptions().setLoadingImage(placeholder);
            }

            loaded = true;

            prioritizeRequest(imageView.displayImage(url));
        }

    }

    @Override
    protected void onVisibilityChanged(boolean active) {
        super.onVisibilityChanged(active);

        if (imageView != null) {
            // autoPlay is false here, so a visibility change never applies the stored start
            // position.
            applyDrawable(imageView.getDrawable(), isPageActive(), false);
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();

        // Zoom is reset only after an image request has been issued; the null check covers views
        // without a zoomer.
        if (loaded) {
            ImageZoomer zoomer = imageView.getImageZoomer();
            if (zoomer != null) {
                zoomer.reset();
            }
        }
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    /**
     * Forwards the click only when the activity implements OnClickListener.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof View.OnClickListener) {
                ((View.OnClickListener) activity).onClick(v);
            }
        }
    }

}
