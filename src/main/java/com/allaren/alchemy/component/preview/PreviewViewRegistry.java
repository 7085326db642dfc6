/*
 * Preview listener built from explicit views: it keeps a weak reference to each given view,
 * indexed by preview position, and attaches itself to the activity's decor view under the
 * R.id.auto_delegate tag.
 */
package com.allaren.alchemy.component.preview;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

import com.allaren.alchemy.R;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.base.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PreviewViewRegistry implements PreviewLauncher.PreviewPageListener {

    private final List<WeakReference<View>> views = new ArrayList<>();

    private RectF rect;

    public PreviewViewRegistry(BaseActivity activity, @NonNull View... views) {
        for (View view : views) {
            this.views.add(new WeakReference<>(view));
        }
        // The tag keeps this registry reachable for as long as the decor view lives.
        activity.getWindow().getDecorView().setTag(R.id.auto_delegate, this);
    }

    @Override
    public RectF getSourceRect(View sourceView) {
        return rect;
    }

    @Override
    public View getSourceView(MediaBean bean, int position) {
        // A position past the list, or a view that has already been collected, gives null, which
        // the preview treats as having no source view.
        return position >= views.size() ? null : views.get(position).get();
    }

    @Override
    public void onPageSwitched(int position, int oldPosition) {

    }

}
