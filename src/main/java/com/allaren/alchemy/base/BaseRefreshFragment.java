/*
 * Binds the SmartRefreshLayout with id swipe_refresh to the abstract onRefresh of a fragment, in
 * the same way as the refresh activity. onViewCreated turns load-more off and routes the pull
 * gesture to onRefresh, or disables the layout when isRefreshEnabled is false. refresh starts a
 * refresh through the layout or posts onRefresh when there is no layout, and finishRefresh ends
 * one that is in progress.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.allaren.alchemy.R;
import com.allaren.base.BasePresenter;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.util.thread.ThreadUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * @describe BaseFragment的容器类，作为下拉刷新的辅助类
 */

public abstract class BaseRefreshFragment<PresenterType extends BasePresenter> extends AlchemyBaseFragment<PresenterType> {

    private SmartRefreshLayout refreshLayout;

    /**
     * 设置刷新布局的状态
     */
    protected void setRefreshEnabled(boolean enabled) {
        // Toggles only the pull gesture; does nothing when the layout is absent or refreshing is
        // disabled.
        SmartRefreshLayout smartRefreshLayout = getRefreshLayout();
        if (smartRefreshLayout != null) {
            smartRefreshLayout.setEnableRefresh(enabled);
        }
    }

    /**
     * 刷新
     */
    public abstract void onRefresh();

    /**
     * 是否开启下拉刷新
     */
    protected boolean isRefreshEnabled() {
        return true;
    }

    protected void finishRefresh(long delay, boolean error) {
        SmartRefreshLayout smartRefreshLayout = getRefreshLayout();

        // Only an ongoing refresh is finished. The delay is narrowed to int and the error flag
        // is passed inverted.
        if (smartRefreshLayout != null && smartRefreshLayout.getState() == RefreshState.Refreshing) {
            // A delay of 0 or below ends the refresh at once; for example, 300 waits 300 ms.
            if (delay > 0) {
                smartRefreshLayout.finishRefresh((int) delay, !error);
            } else {
                smartRefreshLayout.finishRefresh(!error);
            }
        }
    }

    /**
     * Returns false only when the layout is already Refreshing; without a layout, onRefresh is
     * posted and the call counts as started.
     */
    public boolean refresh() {
        boolean started = false;
        SmartRefreshLayout smartRefreshLayout = getRefreshLayout();

        if (smartRefreshLayout != null) {
            if (smartRefreshLayout.getState() != RefreshState.Refreshing) {
                smartRefreshLayout.autoRefresh();
                started = true;
            }
        } else {
            ThreadUtils.post(this::onRefresh);
            started = true;
        }

        return started;
    }

    @Nullable
    protected SmartRefreshLayout getRefreshLayout() {
        if (!isRefreshEnabled()) {
            return null;
        }

        // Retries the lookup while the field is empty, but only when rootView is set.
        if (refreshLayout == null && rootView != null) {
            refreshLayout = findView(R.id.swipe_refresh);
        }

        return refreshLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Overwritten on every view creation, so a recreated view uses its own layout and not the
        // one from the previous view.
        refreshLayout = findView(R.id.swipe_refresh);

        if (isRefreshEnabled()) {
            if (refreshLayout == null) {
                ErrorLog.error("要使用BaseRefreshFragment，必须在布局里面增加id为‘swipe_refresh’的SmartRefreshLayout");
            } else {
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.setEnableAutoLoadMore(false);
                // A pull and autoRefresh both reach onRefresh through this listener.
                refreshLayout.setOnRefreshListener(layout -> onRefresh());
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }
        }
    }
}
