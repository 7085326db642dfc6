/*
 * Builds image info from a live view for preview transitions: bounds on screen, the real image
 * size, scale type, image matrix and optionally the background. For an ImageView, the size comes
 * from the inner sized drawable when there is one, and selected marks views whose options round
 * the image. Any other view gets the view size, no scale type, no matrix and a logged warning.
 */
package com.allaren.alchemy.component.preview.model;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.util.Logger;
import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.drawable.SizedDrawable;
import com.allaren.image.process.RoundedImageProcessor;
import com.allaren.image.core.DisplayOptions;
import com.allaren.image.shape.RoundRectShaper;
import com.allaren.image.util.DrawableUtils;

public class ImageViewInfo extends BaseImageInfo {

    private Matrix imageMatrix;
    private Drawable background;

    public ImageViewInfo(RectF bounds, int width, int height) {
        super(bounds, width, height);
    }

    @Nullable
    public static ImageViewInfo fromView(View view) {
        // Same as fromView(view, false), so no background is captured.
        return fromView(view, false);
    }

    @Nullable
    public static ImageViewInfo fromView(View view, boolean includeBg) {
        // Stays null when view is null.
        ImageViewInfo viewInfo = null;

        if (view != null) {
            int width = view.getWidth();
            int height = view.getHeight();

            ImageView.ScaleType srcScaleType;
            Matrix imageMatrix = null;
            Drawable drawable = null;
            boolean sharedTransitionEnabled;
            int realWidth = width, realHeight = height;

            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;

                Drawable src = imageView.getDrawable();
                drawable = DrawableUtils.getInnerDrawable(src);

                // Uses the origin size only for a sized, non-loading drawable whose intrinsic
                // width and height are not -1; otherwise the view size is kept.
                if (drawable != null && drawable instanceof LoadingDrawable == false && drawable instanceof SizedDrawable) {
                    if (drawable.getIntrinsicHeight() != -1 && drawable.getIntrinsicWidth() != -1) {
                        realWidth = ((SizedDrawable) drawable).getOriginWidth();
                        realHeight = ((SizedDrawable) drawable).getOriginHeight();
                    }
                }

                if (imageView instanceof AdoreImageView) {
                    DisplayOptions options = ((AdoreImageView) imageView).getOptions();
                    // Set to true when the image is drawn with a round-rect shaper or a rounded
                    // processor.
                    sharedTransitionEnabled = (options.getImageShaper() instanceof RoundRectShaper || options.getImageProcessor() instanceof RoundedImageProcessor);
                } else {
                    sharedTransitionEnabled = false;
                }

                srcScaleType = imageView.getScaleType();
                imageMatrix = imageView.getImageMatrix();
            } else {

                //TODO 其他view处理
                Logger.warn("暂时不支持非ImageView处理");

                sharedTransitionEnabled = false;
                srcScaleType = null;
            }

            Drawable bg = null;
            // The background is taken only when asked for and no inner drawable was found, which
            // includes every non-ImageView.
            if (includeBg && drawable == null) {
                bg = view.getBackground();
            }

            // Bounds are the view's window position inset by its padding. For example, location
            // (100,200), size 300 by 400 and padding 10 on each side give 110,210,390,590.
            RectF rectF = new RectF();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            rectF.left = location[0] + view.getPaddingLeft();
            rectF.top = location[1] + view.getPaddingTop();
            rectF.right = (location[0] + width) - view.getPaddingRight();
            rectF.bottom = (location[1] + height) - view.getPaddingBottom();

            viewInfo = new ImageViewInfo(rectF, realWidth, realHeight);
            viewInfo.setBackground(bg);
            viewInfo.setImageMatrix(imageMatrix);
            viewInfo.setScaleType(srcScaleType);
            viewInfo.setSelected(sharedTransitionEnabled);
        }

        return viewInfo;
    }

    public ImageViewInfo setImageMatrix(Matrix imageMatrix) {
        this.imageMatrix = imageMatrix;
        return this;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }
}
