/*
 * Base page of the preview pager. It reads its PreviewInfo and position from the "data" and
 * "position" arguments, lets a subclass create and then bind the content view, and reports page
 * visibility through onVisibilityChanged. Missing data or a null content view closes the whole
 * preview through the activity's back path.
 */
package com.allaren.alchemy.component.preview.image;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.alchemy.base.AlchemyBaseFragment;
import com.allaren.alchemy.component.preview.model.PreviewInfo;

public abstract class PreviewPageFragment extends AlchemyBaseFragment {

    protected Context appContext;

    protected BasePreviewActivity.PreviewCallback callback;

    protected PreviewInfo info;
    protected int position;

    protected View contentView;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindContent(View content);

    /**
     * Called with true when the page becomes visible or resumes while user-visible, and with false
     * in the reverse cases. Because both paths report, the same state can arrive more than once.
     */
    protected void onVisibilityChanged(boolean visibility) {

    }

    @Override
    protected void onVisible() {
        super.onVisible();

        onVisibilityChanged(true);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();

        onVisibilityChanged(false);
    }

    public boolean isPageActive() {
        // True only while the fragment is resumed and marked user-visible.
        return isResumed() && getUserVisibleHint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        info = (PreviewInfo) data.getSerializable("data");
        position = data.getInt("position");

        if (info == null) {
            // With no data to show, the preview is closed and appContext stays null.
            getActivity().onBackPressed();

        } else {
            appContext = getActivity().getApplicationContext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = createContentView(inflater, container);

        // A subclass can return null to close the preview, and this page then has no view.
        if (contentView == null) {
            getActivity().onBackPressed();
            return null;
        }

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a user-visible page reports pausing and resuming, so off-screen pages kept by the
        // pager stay silent.
        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens in onViewCreated, after createContentView has returned the view.
        bindContent(contentView);
    }

}
