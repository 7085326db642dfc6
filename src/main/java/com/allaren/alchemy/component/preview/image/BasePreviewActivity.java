/*
 * Full-screen pager of image previews that zooms in from a view on the launching screen and back
 * out to it. shouldCreate reads the PreviewInfoList extra and keeps only image entries. initView
 * builds the pager, and initData positions it and, when PreviewLauncher has a listener, prepares
 * the zoom mask from that listener's source view. The enter animation needs both the first window
 * focus and the start page reporting ready through PreviewCallback, and it runs once, whichever of
 * the two comes last. onBackPressed plays the reverse mask animation to the current page's source
 * view when one is available, and touches are ignored while either animation runs.
 */
package com.allaren.alchemy.component.preview.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allaren.alchemy.R;
import com.allaren.alchemy.base.SimpleBaseActivity;
import com.allaren.alchemy.component.preview.PreviewLauncher;
import com.allaren.alchemy.component.preview.model.ImageViewInfo;
import com.allaren.alchemy.component.preview.model.PreviewInfo;
import com.allaren.alchemy.component.preview.model.PreviewInfoList;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.widget.layout.ZoomAnimRelativeLayout;
import com.allaren.alchemy.widget.toast.ToastUtil;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.font.TextView;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.image.feature.zoom.ImageZoomer;
import com.allaren.image.util.RectUtils;

import java.util.List;

public class BasePreviewActivity extends SimpleBaseActivity {

    private static final float thumbSize = AndroidUtils.dpToPx(240f);

    /**
     * Callbacks from each page fragment. onScroll passes the alpha applied to the background and
     * delete button, onPageReady reports that a page's content is ready, and onExit closes the
     * preview.
     */
    public interface PreviewCallback {

        void onScroll(float alpha, int index);

        void onPageReady(int index);

        void onExit(int index);

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Re-selecting the same page is ignored. The listener gets the old index before
            // currentIndex is overwritten; for example, a swipe from 2 to 3 reports (3, 2).
            if (currentIndex != position) {

                PreviewLauncher.PreviewPageListener registry = PreviewLauncher.getRegistry();
                if (registry != null) {
                    registry.onPageSwitched(position, currentIndex);
                }

                currentIndex = position;
                showPageIndicator(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    protected List<PreviewInfo> previewInfos;
    private int startIndex;

    private ImageViewInfo imageViewInfo;

    protected com.allaren.alchemy.widget.viewpager.ViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;
    protected View backgroundView, deleteButton;
    protected TextView indicator;
    private ZoomAnimRelativeLayout zoomLayout;

    /**
     * Stays -1 until shouldCreate sets it to the start index.
     */
    protected int currentIndex = -1;

    /**
     * pageReady and enterStarted together make the enter animation start exactly once. exiting
     * turns the first back press into the exit animation and a second press into a plain finish.
     */
    boolean pageReady = false;
    boolean enterStarted = false;
    boolean exiting = false;

    protected void applyScrollAlpha(float alpha) {
        backgroundView.setAlpha(alpha);
        deleteButton.setAlpha(alpha);
        // Paging is locked while the alpha is below 1, so a partly faded page can't be swiped
        // sideways.
        viewPager.setScrollEnabled(alpha >= 1f);

        // With a single item the indicator stays GONE from updateIndicator and is not toggled
        // here. Above 0.9 alpha it shows again.
        if (previewInfos.size() > 1) {
            indicator.setVisibility(alpha > 0.9f ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void showPageIndicator(int index) {
        // The count is one-based; for example, index 0 of 4 shows "1/4".
        indicator.setText((index + 1) + "/" + previewInfos.size());
    }

    private PreviewCallback pageCallback = new PreviewCallback() {

        @Override
        public void onScroll(float alpha, int index) {
            // Fragments may still report scrolling after the activity is destroyed, and the views
            // are left untouched then.
            if (!isDestroyed()) {
                applyScrollAlpha(alpha);
            }
        }

        @Override
        public void onPageReady(int index) {
            // Only the start page counts. If the window already has focus, the animation starts
            // here; otherwise onFirstWindowFocus starts it once it sees pageReady.
            if (index == startIndex) {
                if (hasFocused && !enterStarted) {
                    startEnterAnimation();
                }
                pageReady = true;
            }
        }

        @Override
        public void onExit(int index) {
            // The listener is cleared before finishing, so later getRegistry calls see none.
            PreviewLauncher.clearRegistry();
            finish();
            clearTransition();
        }
    };

    /**
     * Called when the exit animation starts, and puts the current page's image into a resting
     * zoom.
     */
    protected void restoreZoom(View contentView) {
        if (contentView == null) {
            return;
        }

        View view = contentView.findViewById(R.id.image_view);
        if (view instanceof AdoreImageView) {
            ImageZoomer zoomer = ((AdoreImageView) view).getImageZoomer();
            if (zoomer != null) {
                // When the zoomer is not working, an image whose base scale exceeds 3 is zoomed
                // back to that base scale, and any other image animates to the identity matrix
                // over 240 ms.
                if (!zoomer.isWorking()) {
                    float limitScale = 3f;
                    if (zoomer.getBaseZoomScale() > limitScale) {
                        zoomer.zoom(zoomer.getBaseZoomScale(), true);
                    } else {
                        zoomer.animateToMatrix(new Matrix(), 240);
                    }
                } else {
                    float currentScale = zoomer.getZoomScale();
                    float defaultScale = zoomer.getBaseZoomScale();
                    float fullScale = zoomer.getFullZoomScale();

                    // Scales within 0.001 count as equal, so float rounding of the base scale
                    // still matches. The image is then zoomed to full scale at the origin.
                    if (Math.abs(currentScale - defaultScale) < 0.001) {
                        zoomer.zoom(zoomer.getFullZoomScale(), 0, 0, true);
                    } else if (currentScale == fullScale) {
                        RectF rectF = RectUtils.obtainRectF();
                        zoomer.getDrawRect(rectF);
                        // When the drawn image lies more than a screen height above the top, it
                        // first jumps one screen height down without animation, and then animates
                        // to the origin.
                        if (rectF.top < -UiUtils.getScreenHeight()) {
                            zoomer.location(0, UiUtils.getScreenHeight(), false);
                        }

                        zoomer.location(0, 0, true);
                    } else {
                        // At any other scale, the image snaps to the origin and then animates to
                        // full scale.
                        zoomer.location(0, 0, false);
                        zoomer.zoom(zoomer.getFullZoomScale(), 0, 0, true);
                    }
                }
            }
        }
    }

    @Override
    protected boolean shouldCreate() {
        exiting = false;

        PreviewInfoList configList = (PreviewInfoList) getIntent().getSerializableExtra("key_config");
        // A missing extra, a null list or an empty list fails creation without a toast.
        if (configList != null && configList.getInfos() != null && !configList.getInfos().isEmpty()) {

            List<PreviewInfo> list = configList.getInfos();

            // The loop walks backwards so that remove(i) shifts only entries already checked.
            // Entries with an empty URL, or that are not images, are dropped.
            for (int i = list.size() - 1; i >= 0; i--) {
                MediaBean mediaBean = list.get(i).getMediaBean();
                if (TextUtils.isEmpty(mediaBean.getUrl()) || !mediaBean.isImage()) {
                    list.remove(i);
                }
            }

            // If every entry was filtered out, a toast is shown and creation fails.
            if (list.size() < 1) {
                ToastUtil.show("抱歉，图片不见了");
                return false;
            }

            previewInfos = list;

            startIndex = configList.getPosition();

            // An out-of-range position falls back to the first item; for example, position 5 with
            // 3 remaining images gives 0.
            if (startIndex < 0 || startIndex >= previewInfos.size()) {
                startIndex = 0;
            }

            currentIndex = startIndex;

            return true;
        }
        return false;
    }

    /**
     * 顶层透明背景
     */
    @CallSuper
    protected void setBackgroundAlpha(float alpha) {
        // The alpha is clamped to 0..1, so 1.3 gives 1 and -0.2 gives 0. This method is the update
        // listener of both mask animations.
        float alphaF = Math.max(0f, Math.min(alpha, 1f));
        backgroundView.setAlpha(alphaF);
        deleteButton.setAlpha(alphaF);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Needs viewPager, zoomLayout and the indicator from initView, and previewInfos from
        // shouldCreate.
        super.initData(savedInstanceState);

        StatusBarUtils.setTranslucentStatus(this);

        // The start page is set before the page listener is added, so no switch is reported for
        // it. currentIndex already equals startIndex at this point.
        viewPager.setCurrentItem(startIndex);
        showPageIndicator(startIndex);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Without a listener there is no source view. No mask is prepared and imageViewInfo stays
        // null, so the enter animation only shows the layout.
        PreviewLauncher.PreviewPageListener registry = PreviewLauncher.getRegistry();
        if (registry != null) {
            MediaBean mediaBean = previewInfos.get(startIndex).getMediaBean();
            View view = registry.getSourceView(mediaBean, startIndex);
            imageViewInfo = ImageViewInfo.fromView(view);

            // A media size already in the entry is kept. Otherwise a source view with a positive
            // size fills in the missing media size, and failing that the source is dropped. After
            // this, a non-null imageViewInfo means the media has a positive width and height,
            // which the aspect-ratio division in startEnterAnimation needs.
            if (imageViewInfo == null
                    || (mediaBean.getWidth() > 0 && mediaBean.getHeight() > 0)) {
                // no source view info, or the media size is already known
            } else if (imageViewInfo.getWidth() > 0 && imageViewInfo.getHeight() > 0) {
                mediaBean.setWidth(imageViewInfo.getWidth());
                mediaBean.setHeight(imageViewInfo.getHeight());
            } else {
                imageViewInfo = null;
            }

            // The mask is set to the source view's bounds with zero duration. The layout,
            // background and indicator stay hidden until startEnterAnimation.
            if (imageViewInfo != null) {
                zoomLayout.setInnerMaskRect(registry.getSourceRect(view));
                zoomLayout.animateMask(imageViewInfo.getBounds(), 0);
                zoomLayout.setVisibility(View.INVISIBLE);

                setBackgroundAlpha(0f);
                indicator.setAlpha(0f);
            }

            // Only a deletable listener gets the delete button. With no listener at all, the
            // button's visibility is left as the layout sets it.
            if (registry instanceof PreviewLauncher.DeletablePreviewListener) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(v -> deleteCurrent());

            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateIndicator() {
        // A single image shows no indicator at all.
        if (previewInfos.size() > 1) {
            indicator.setText((currentIndex + 1) + "/" + previewInfos.size());

        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private void deleteCurrent() {
        // The listener is read again because it may have been cleared since the button was wired
        // up.
        PreviewLauncher.PreviewPageListener registry = PreviewLauncher.getRegistry();
        if (registry instanceof PreviewLauncher.DeletablePreviewListener && currentIndex >= 0) {
            ToastUtil.show(R.string.toast_album_delete_success);

            PreviewInfo info = previewInfos.get(currentIndex);
            int oldSize = previewInfos.size();
            // previewInfos is the same list the pager adapter reads, so this removal changes the
            // adapter's count too.
            previewInfos.remove(currentIndex);

            // This is the index passed to onDelete: the page before the removed one, or 0 when the
            // first page was removed. For example, removing index 3 of 5 gives 2.
            int index = currentIndex;
            if (oldSize >= 1 && index != 0) {
                if (--index < 0) {
                    index = 0;
                }
            }

            // Deleting the last image closes the preview through the back path. Otherwise every
            // page is rebuilt, because the adapter returns POSITION_NONE.
            if (previewInfos.size() == 0) {
                onBackPressed();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }

            updateIndicator();

            // The local reference is used, so the listener still gets (-1, -1) and onDelete even
            // if onBackPressed above has already cleared the registry.
            registry.onPageSwitched(-1, -1);
            ((PreviewLauncher.DeletablePreviewListener) registry).onDelete(info.getMediaBean(), index);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        zoomLayout = findViewCached(R.id.layout_zoom);
        backgroundView = findViewCached(R.id.v_bg);
        deleteButton = findViewCached(R.id.btn_delete);
        viewPager = (com.allaren.alchemy.widget.viewpager.ViewPager) findViewCached(R.id.vp_main);
        indicator = findViewCached(R.id.tv_indicator);

        // A single image hides the indicator here.
        updateIndicator();

        // The adapter is handed previewInfos itself, not a separate list.
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), previewInfos);
        viewPager.setPageMargin(AndroidUtils.dpToPx(10f));
        viewPager.setAdapter(pagerAdapter);
    }

    private void startEnterAnimation() {
        // Set first, so later triggers from onPageReady, the first focus or the delayed check do
        // nothing.
        enterStarted = true;

        if (imageViewInfo != null) {
            MediaBean mediaBean = previewInfos.get(startIndex).getMediaBean();
            // The scale limit is the media aspect ratio. Auto scale applies when the image is
            // narrower than the screen; for example, a 1000x2000 image (0.5) on a 1080x1920 screen
            // (0.5625) qualifies. Top alignment follows a FIT_START source, and circular reveal
            // follows a selected source.
            zoomLayout.setScaleLimit((float) mediaBean.getWidth() / mediaBean.getHeight())
                    .setAutoScaleEnabled((float) mediaBean.getWidth() / mediaBean.getHeight() < (float) UiUtils.getScreenWidth() / UiUtils.getScreenHeight())
                    .setFillWidth(true)
                    .setTopAligned(imageViewInfo.getScaleType() == ImageView.ScaleType.FIT_START)
                    .setCircularReveal(imageViewInfo.isSelected())
                    .setUpdateListener(animation -> setBackgroundAlpha((float) animation.getAnimatedValue()))
                    .setAnimatorListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            indicator.setAlpha(0);
                            zoomLayout.setVisibility(View.VISIBLE);

                            // The page's loading layout is hidden during the zoom and shown again
                            // when the zoom ends, unless it was already GONE.
                            View contentView = pagerAdapter.getCurrentFragment().getView();
                            if (contentView != null) {
                                View view = contentView.findViewById(R.id.loading_layout);
                                if (view != null && view.getVisibility() != View.GONE) {
                                    view.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            indicator.setAlpha(1f);

                            View contentView = pagerAdapter.getCurrentFragment().getView();
                            if (contentView != null) {
                                View view = contentView.findViewById(R.id.loading_layout);
                                if (view != null && view.getVisibility() != View.GONE) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

            // The mask grows to the full screen below the status bar, over 360 ms with circular
            // reveal or 300 ms otherwise.
            zoomLayout.animateMask(new RectF(0, 0, UiUtils.getScreenWidth(), UiUtils.getScreenHeight() - StatusBarUtils.getStatusBarHeight(this)),
                    imageViewInfo.isSelected() ? 360 : 300);

        } else {
            // With no source view to zoom from, the pages simply appear.
            zoomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_preview;
    }

    protected int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onBackPressed() {
        // A second press while exiting finishes with the plain zoom-out, but only once the mask
        // animation has stopped.
        if (exiting) {
            if (!zoomLayout.isAnimating()) {
                finish();
                animateZoomOut();
            }
        } else {
            exiting = true;

            int index = getCurrentPosition();
            // The pager can point past the list, for example when the last image was deleted and
            // previewInfos is empty. No source view is looked up in that case.
            if (index >= previewInfos.size()) {

                PreviewLauncher.clearRegistry();
                super.onBackPressed();
                animateZoomOut();
                return;
            }

            PreviewLauncher.PreviewPageListener registry = PreviewLauncher.getRegistry();
            ImageViewInfo imageInfo = null;

            if (registry != null) {

                // The source view is read before the listener is cleared. The listener is cleared
                // whether or not a view is found.
                View view = registry.getSourceView(previewInfos.get(index).getMediaBean(), index);
                imageInfo = ImageViewInfo.fromView(view);

                PreviewLauncher.clearRegistry();
            }

            if (imageInfo != null && imageInfo.getWidth() != 0 && imageInfo.getHeight() != 0) {
                MediaBean mediaBean = previewInfos.get(index).getMediaBean();

                // Uses the same size rules as initData. A source whose size is not positive, with
                // no known media size, falls back to the default back.
                if (mediaBean.getWidth() > 0 && mediaBean.getHeight() > 0) {
                    // media size is already known
                } else if (imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                    mediaBean.setWidth(imageInfo.getWidth());
                    mediaBean.setHeight(imageInfo.getHeight());

                } else {
                    super.onBackPressed();
                    animateZoomOut();
                    return;
                }

                // Configured as in startEnterAnimation, but with the current page's media and
                // source view. The media width and height are positive by this point.
                zoomLayout.setScaleLimit((float) mediaBean.getWidth() / mediaBean.getHeight())
                        .setFillWidth(true)
                        .setAutoScaleEnabled((float) mediaBean.getWidth() / mediaBean.getHeight() < (float) UiUtils.getScreenWidth() / UiUtils.getScreenHeight())
                        .setTopAligned(imageInfo.getScaleType() == ImageView.ScaleType.FIT_START)
                        .setCircularReveal(imageInfo.isSelected())
                        .setUpdateListener(animation -> setBackgroundAlpha((float) animation.getAnimatedValue()))
                        .setAnimatorListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                indicator.setAlpha(0f);

                                // The current page's zoom is reset and its loading layout removed
                                // while the mask animation runs.
                                View contentView = pagerAdapter.getCurrentFragment().getView();

                                restoreZoom(contentView);

                                if (contentView != null) {
                                    View view = contentView.findViewById(R.id.loading_layout);
                                    if (view != null && view.getVisibility() != View.GONE) {
                                        view.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The activity finishes only when the mask animation ends, and the
                                // system transition is cleared.
                                finish();
                                clearTransition();
                            }

                        });

                // Animates between the source bounds and the full-screen rect, over 360 ms with
                // circular reveal or 240 ms otherwise.
                zoomLayout.animateMaskFrom(imageInfo.getBounds(),
                        new RectF(0, 0, UiUtils.getScreenWidth(), UiUtils.getScreenHeight() - StatusBarUtils.getStatusBarHeight(this)),
                        imageInfo.isSelected() ? 360 : 240, true);

            } else {
                // With no usable source view, this is an ordinary back with the zoom-out
                // transition.
                super.onBackPressed();
                animateZoomOut();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks on the same view are dropped.
        if (!UiUtils.isRepeatClick(v)) {
            super.onClick(v);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;

        // While a mask animation runs or the activity is exiting, every touch is swallowed and
        // reported as unhandled. An exception thrown while dispatching is printed and also returns
        // false.
        if (!zoomLayout.isAnimating() && !exiting) {
            try {
                result = super.dispatchTouchEvent(ev);

            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return result;
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();

        // If the start page is already ready, the animation starts now. Otherwise a check after 1
        // second starts it if the page has become ready, and a page ready later still starts it
        // through onPageReady's hasFocused check.
        if (pageReady && !enterStarted) {
            startEnterAnimation();
        } else {
            addSubscription(ThreadUtils.postDelayed(() -> {
                if (pageReady && !enterStarted) {
                    startEnterAnimation();
                }
            }, 1000));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each page gets the activity's pageCallback, and the adapter shares the activity's
     * previewInfos list.
     */
    private class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<PreviewInfo> previewInfos;

        private PreviewPageFragment currentFragment;

        public PreviewPagerAdapter(FragmentManager fm, List<PreviewInfo> previewInfos) {
            super(fm);
            this.previewInfos = previewInfos;
        }

        private PreviewPageFragment createFragment(int position) {
            return PreviewImageFragment.newInstance(previewInfos.get(position), position, pageCallback);
        }

        public PreviewPageFragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so
            // positions stay correct after a deletion.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return previewInfos == null ? 0 : previewInfos.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // The primary page is remembered for the animation listeners that hide and reset its
            // views.
            currentFragment = (PreviewPageFragment) object;
        }
    }

}
