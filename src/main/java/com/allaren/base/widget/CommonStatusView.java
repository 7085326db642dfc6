/*
 * Every public show method goes through setStatus. It records viewStatus, shows or hides the
 * content children, inflates the chosen state's view on first use, and hides the other state
 * views. Texts and images for the empty, error and no-network states are held in one StateContent
 * each and pushed into the view by bindState, both when they are set and on every show, so they
 * can be set before or after the view exists. updateStatus maps a load result to a state, and asks
 * NetworkUtils only when an error occurred.
 */
package com.allaren.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaren.base.Resources;
import com.allaren.base.util.NetworkUtils;

/**
 * 列表页的状态视图：内容、加载中、空、错误、无网络五种状态，同一时刻只显示一种。
 * 它的子 view（或 contentView 属性指定的那一个）是内容；其余状态的 view 用
 * loadingView / emptyView / errorView / noNetworkView 属性给出的布局（默认 common_loading_state_view 与
 * common_state_view）在第一次显示时创建。alwaysShowContent 为 true 时内容在任何状态下都保持可见。
 * 空、错误、无网络状态点击时回调 setOnRetryClickListener 的监听。
 */
public class CommonStatusView extends FrameLayout {

    /**
     * Status codes double as indexes into stateLayouts and states, which is why those arrays have
     * five slots; slots 0 and 1 of both stay unused.
     */
    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NO_NETWORK = 4;

    /** 空、错误、无网络状态显示的文字与图片 */
    private static class StateContent {
        /**
         * An empty or null title or subtitle hides its TextView, drawableRes 0 hides the image,
         * and view stays null until the state is first shown.
         */
        CharSequence title;
        CharSequence subtitle;
        int drawableRes;
        View view;
    }

    /**
     * setLoadingLayout discards any view already inflated from the previous layout.
     */
    private int loadingLayout;
    private final int[] stateLayouts = new int[5];
    private final StateContent[] states = new StateContent[5];
    /**
     * View.NO_ID means every child that is not a state view counts as content.
     */
    private int contentViewId;
    private boolean alwaysShowContent;

    /**
     * Inflated on the first showLoading and reused after that.
     */
    private View loadingView;
    private CharSequence loadingTitle;
    private OnClickListener retryClickListener;
    private int viewStatus = STATUS_CONTENT;

    public CommonStatusView(Context context) {
        this(context, null);
    }

    public CommonStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each layout attribute falls back to the library's default layout when it is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, Resources.Styleable.CommonStatusView, defStyleAttr, 0);
        loadingLayout = a.getResourceId(Resources.Styleable.CommonStatusView_loadingView, Resources.Layout.common_loading_state_view);
        stateLayouts[STATUS_EMPTY] = a.getResourceId(Resources.Styleable.CommonStatusView_emptyView, Resources.Layout.common_state_view);
        stateLayouts[STATUS_ERROR] = a.getResourceId(Resources.Styleable.CommonStatusView_errorView, Resources.Layout.common_state_view);
        stateLayouts[STATUS_NO_NETWORK] = a.getResourceId(Resources.Styleable.CommonStatusView_noNetworkView, Resources.Layout.common_state_view);
        contentViewId = a.getResourceId(Resources.Styleable.CommonStatusView_contentView, View.NO_ID);
        alwaysShowContent = a.getBoolean(Resources.Styleable.CommonStatusView_alwaysShowContent, false);
        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
        // Only the three retryable states get a StateContent; slots 0 and 1 stay null, which
        // isContent and setStatus allow for.
        states[STATUS_EMPTY] = new StateContent();
        states[STATUS_ERROR] = new StateContent();
        states[STATUS_NO_NETWORK] = new StateContent();
    }

    /**
     * The status last passed to setStatus, one of the STATUS_ constants.
     */
    public int getViewStatus() {
        return viewStatus;
    }

    // ---------------- 状态切换 ----------------

    private void setStatus(int status) {
        viewStatus = status;
        // With alwaysShowContent set, content stays visible under the loading and state views.
        // Those views are added later as children, so the FrameLayout draws them on top.
        boolean contentVisible = status == STATUS_CONTENT || alwaysShowContent;
        // Content visibility is set before any inflation below, so a state view created in this
        // call is not among the children visited here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child)) {
                child.setVisibility(contentVisible ? VISIBLE : GONE);
            }
        }
        if (status == STATUS_LOADING) {
            if (loadingView == null) {
                loadingView = inflate(loadingLayout);
            }
            // Rebinding on every show applies a loading title that was set before the view
            // existed.
            bindLoading();
        }
        if (loadingView != null) {
            loadingView.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        }
        // Visits the empty, error and no-network slots. Example: status 3 inflates or reuses the
        // error view and shows it, and hides the empty and no-network views if they exist; status
        // 0 or 1 hides all three.
        for (int i = STATUS_EMPTY; i <= STATUS_NO_NETWORK; i++) {
            StateContent state = states[i];
            if (i == status) {
                if (state.view == null) {
                    state.view = inflate(stateLayouts[i]);
                    // A click anywhere on a state view counts as retry. The listener is read at
                    // click time, so it can be set after the view is created.
                    state.view.setOnClickListener(this::onRetryClick);
                }
                bindState(state);
                state.view.setVisibility(VISIBLE);
            } else if (state.view != null) {
                state.view.setVisibility(GONE);
            }
        }
    }

    /**
     * 内容：contentView 属性指定的子 view；未指定时是除各状态 view 以外的所有子 view
     */
    private boolean isContent(View child) {
        if (child == loadingView) {
            return false;
        }
        for (StateContent state : states) {
            if (state != null && child == state.view) {
                return false;
            }
        }
        // Example: with contentViewId set, a child with a different id is neither content nor a
        // state view, and setStatus leaves its visibility unchanged.
        return contentViewId == View.NO_ID || child.getId() == contentViewId;
    }

    private View inflate(@LayoutRes int layout) {
        // Inflating with attachToRoot false resolves the layout's LayoutParams against this
        // FrameLayout, and addView then appends the view after the existing children.
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        addView(view);
        return view;
    }

    private void onRetryClick(View view) {
        if (retryClickListener != null) {
            retryClickListener.onClick(view);
        }
    }

    public void showContent() {
        setStatus(STATUS_CONTENT);
    }

    public void showLoading() {
        setStatus(STATUS_LOADING);
    }

    public void showEmpty() {
        setStatus(STATUS_EMPTY);
    }

    public void showError() {
        setStatus(STATUS_ERROR);
    }

    public void showNoNetwork() {
        setStatus(STATUS_NO_NETWORK);
    }

    public void showEmpty(CharSequence title, CharSequence subtitle, @DrawableRes int drawableRes) {
        setEmptyState(title, subtitle, drawableRes);
        showEmpty();
    }

    public void showError(CharSequence title, CharSequence subtitle, @DrawableRes int drawableRes) {
        setErrorState(title, subtitle, drawableRes);
        showError();
    }

    public void showNoNetwork(CharSequence title, CharSequence subtitle, @DrawableRes int drawableRes) {
        setNoNetworkState(title, subtitle, drawableRes);
        showNoNetwork();
    }

    /**
     * 一次加载结束后：有数据显示内容；没有数据时出错则按网络情况显示错误或无网络，否则显示空
     */
    public void updateStatus(int dataCount, boolean error) {
        // Example: dataCount 0 with error true gives showError when a network is connected and
        // showNoNetwork when offline; dataCount 0 with no error gives showEmpty. Negative counts
        // are treated as no data.
        if (dataCount > 0) {
            showContent();
        } else if (error) {
            if (NetworkUtils.isConnected(getContext())) {
                showError();
            } else {
                showNoNetwork();
            }
        } else {
            showEmpty();
        }
    }

    // ---------------- 各状态的内容 ----------------

    private void setState(int status, CharSequence title, CharSequence subtitle, int drawableRes) {
        // status must be one of the three states that have a StateContent, because the other slots
        // are null.
        StateContent state = states[status];
        state.title = title;
        state.subtitle = subtitle;
        state.drawableRes = drawableRes;
        // Updates a state that is already on screen right away; otherwise the values wait for the
        // next setStatus.
        if (state.view != null) {
            bindState(state);
        }
    }

    private void bindState(StateContent state) {
        // Each part is optional, so a custom layout without one of these ids simply skips that
        // part.
        TextView title = state.view.findViewById(Resources.Id.tv_state_title);
        if (title != null) {
            title.setText(state.title);
            title.setVisibility(TextUtils.isEmpty(state.title) ? GONE : VISIBLE);
        }
        TextView subtitle = state.view.findViewById(Resources.Id.tv_state_subtitle);
        if (subtitle != null) {
            subtitle.setText(state.subtitle);
            subtitle.setVisibility(TextUtils.isEmpty(state.subtitle) ? GONE : VISIBLE);
        }
        ImageView image = state.view.findViewById(Resources.Id.iv_state_drawable);
        if (image != null) {
            // 0 means no image.
            if (state.drawableRes != 0) {
                image.setImageResource(state.drawableRes);
                image.setVisibility(VISIBLE);
            } else {
                image.setVisibility(GONE);
            }
        }
    }

    private void bindLoading() {
        TextView title = loadingView.findViewById(Resources.Id.tv_state_loading_title);
        if (title != null) {
            title.setText(loadingTitle);
            title.setVisibility(TextUtils.isEmpty(loadingTitle) ? GONE : VISIBLE);
        }
    }

    public void setEmptyState(CharSequence title, CharSequence subtitle, @DrawableRes int drawableRes) {
        setState(STATUS_EMPTY, title, subtitle, drawableRes);
    }

    public void setErrorState(CharSequence title, CharSequence subtitle, @DrawableRes int drawableRes) {
        setState(STATUS_ERROR, title, subtitle, drawableRes);
    }

    public void setNoNetworkState(CharSequence title, CharSequence subtitle, @DrawableRes int drawableRes) {
        setState(STATUS_NO_NETWORK, title, subtitle, drawableRes);
    }

    public void setLoadingTitle(CharSequence title) {
        loadingTitle = title;
        if (loadingView != null) {
            bindLoading();
        }
    }

    /**
     * 换用另一个加载中布局；正在显示加载中时立即替换
     */
    public void setLoadingLayout(@LayoutRes int layout) {
        loadingLayout = layout;
        if (loadingView != null) {
            // Removing the old view makes the next show inflate the new layout; if loading is on
            // screen now, it is rebuilt at once.
            removeView(loadingView);
            loadingView = null;
            if (viewStatus == STATUS_LOADING) {
                setStatus(STATUS_LOADING);
            }
        }
    }

    /**
     * Applies to all three state views, including ones already inflated, because onRetryClick
     * reads this field at click time.
     */
    public void setOnRetryClickListener(OnClickListener listener) {
        retryClickListener = listener;
    }
}
