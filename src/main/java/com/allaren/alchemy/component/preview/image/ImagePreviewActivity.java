/*
 * Image preview that, each time the page indicator changes, loads the current image from its thumb
 * or from a built URL and tints the background view with a muted palette color. It also closes on
 * any click that is not a repeat.
 */
package com.allaren.alchemy.component.preview.image;

import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.view.View;

import com.allaren.alchemy.component.image.ImageRequest;
import com.allaren.alchemy.component.image.palette.BitmapPalette;
import com.allaren.alchemy.component.image.palette.TaggedBitmapPalette;
import com.allaren.alchemy.component.preview.model.PreviewInfo;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.LoadPriority;

public class ImagePreviewActivity extends BasePreviewActivity {

    private com.allaren.image.request.ImageRequest loader;

    @Override
    @CallSuper
    public void showPageIndicator(int index) {
        super.showPageIndicator(index);

        // The previous page's load is cancelled as replaced, so a late result can't tint the
        // background for a page no longer shown.
        if (loader != null) {
            loader.cancel(CancelCause.BE_REPLACED);
        }

        // Posted to the background view's queue, so the request runs after the current call
        // returns. The index is captured at call time.
        backgroundView.post(() -> {
            PreviewInfo previewInfo = previewInfos.get(index);
            String url = previewInfo.getThumb();
            // Without a thumb, the URL is built from the media URL, sized to the media's width and
            // height and skipping URL rewriting for GIFs.
            if (TextUtils.isEmpty(url)) {
                MediaBean mediaBean = previewInfo.getMediaBean();
                ImageRequest request = new ImageRequest(mediaBean.getUrl())
                        .setSkipUrlRewrite(mediaBean.isGif())
                        .setTargetSize(mediaBean.getWidth(), mediaBean.getHeight())
                        .setSkipCacheCheck(true);
                url = request.buildUrl();
            }

            // The palette uses 6 colors and a cache limit of 500, and the image loads at low
            // priority.
            loader = ImageLoader.with(this)
                    .load(url, TaggedBitmapPalette.ofTag(url).setColorCount(6)
                            .setCacheEnabledWithLimit(true, 500)
                            .setViewTarget(backgroundView, BitmapPalette.MUTED))
                    .priority(LoadPriority.LOW)
                    .commit();
        });
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isRepeatClick(v)) {
            super.onClick(v);

            // Any click that is not a repeat closes the preview through the animated back path.
            onBackPressed();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

}
