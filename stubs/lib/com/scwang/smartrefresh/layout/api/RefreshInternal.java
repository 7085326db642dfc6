/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshInternal of SmartRefreshLayout 1.1.0 (com.scwang.smartrefresh, not served).
 * What the layout calls on its header while the header is pulled, refreshes and closes.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {

    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /**
     * The header moved: percent is offset / height (above 1 when pulled past the height),
     * isDragging tells a finger drag from an animation.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** The refresh started with the header open at its height. */
    void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh finished; returns how many ms the header stays open before it closes. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    boolean isSupportHorizontalDrag();
}
