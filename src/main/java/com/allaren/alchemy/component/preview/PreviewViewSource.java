/*
 * Supplies the view that a preview zooms from and back to, and its mask rect, by media and list
 * index.
 */
package com.allaren.alchemy.component.preview;

import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.view.View;

import com.allaren.alchemy.model.entity.MediaBean;

public interface PreviewViewSource {

    RectF getSourceRect(View sourceView);

    @Nullable
    View getSourceView(MediaBean mediaBean, int indexInList);

}
