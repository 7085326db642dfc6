/*
 * Connects a SmartRefreshLayout with id swipe_refresh to the abstract onRefresh of an activity.
 * finishDuplicates looks the layout up and, when isRefreshEnabled is true, routes the pull gesture
 * to onRefresh with load-more switched off; otherwise it disables the view. getRefreshLayout
 * returns null whenever isRefreshEnabled is false, so refresh then posts onRefresh without the
 * layout and finishRefresh and setRefreshEnabled do nothing.
 */
package com.allaren.alchemy.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.allaren.alchemy.R;
import com.allaren.base.BasePresenter;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.util.thread.ThreadUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * @describe BaseActivity的容器类，作为下拉刷新的辅助类
 */

public abstract class BaseRefreshActivity<PresenterType extends BasePresenter> extends AlchemyBaseActivity<PresenterType> {

    private SmartRefreshLayout refreshLayout;

    @CallSuper
    public void finishRefresh(long delay, boolean error) {
        SmartRefreshLayout smartRefreshLayout = getRefreshLayout();

        // Calls made while the layout is not Refreshing are ignored, so a second finish has no
        // effect. A delay of 0 or below finishes at once; for example, 300 waits 300 ms.
        if (smartRefreshLayout != null && smartRefreshLayout.getState() == RefreshState.Refreshing) {
            if (delay > 0) {
                // The delay is narrowed to int, so values above Integer.MAX_VALUE wrap. The
                // error flag is passed inverted.
                smartRefreshLayout.finishRefresh((int) delay, !error);
            } else {
                smartRefreshLayout.finishRefresh(!error);
            }
        }
    }

    /**
     * 刷新
     */
    public abstract void onRefresh();

    /**
     * 设置刷新布局的状态
     */
    protected void setRefreshEnabled(boolean enabled) {
        SmartRefreshLayout smartRefreshLayout = getRefreshLayout();
        if (smartRefreshLayout != null) {
            // Only the pull gesture is toggled; a missing layout or disabled refreshing makes this
            // a no-op.
            smartRefreshLayout.setEnableRefresh(enabled);
        }
    }

    /**
     * 是否开启下拉刷新
     */
    protected boolean isRefreshEnabled() {
        // Read during setup and again on every getRefreshLayout call.
        return true;
    }

    @Override
    protected void finishDuplicates(Bundle savedInstanceState) {
        super.finishDuplicates(savedInstanceState);

        refreshLayout = findViewCached(R.id.swipe_refresh);

        if (isRefreshEnabled()) {
            if (refreshLayout == null) {
                ErrorLog.error("要使用BaseRefreshActivity，必须在布局里面增加id为‘swipe_refresh’的SmartRefreshLayout");
            } else {
                // The listener calls onRefresh directly, so both a pull and autoRefresh reach
                // onRefresh without passing through refresh.
                refreshLayout.setOnRefreshListener(layout -> onRefresh());
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.setEnableAutoLoadMore(false);
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Returns false only when the layout exists and is already Refreshing.
     */
    public boolean refresh() {
        boolean started = false;
        SmartRefreshLayout smartRefreshLayout = getRefreshLayout();

        if (smartRefreshLayout != null) {
            if (smartRefreshLayout.getState() != RefreshState.Refreshing) {
                // autoRefresh shows the header and fires the listener set in finishDuplicates,
                // which calls onRefresh.
                smartRefreshLayout.autoRefresh();
                started = true;
            }
        } else {
            // With no layout, onRefresh is posted to run later instead of inline, and the call
            // still counts as started.
            ThreadUtils.post(this::onRefresh);
            started = true;
        }

        return started;
    }

    @Nullable
    @CallSuper
    public SmartRefreshLayout getRefreshLayout() {
        if (!isRefreshEnabled()) {
            return null;
        }

        // Fills the field lazily when setup found nothing; the isDestroyed check skips the lookup
        // in a destroyed activity.
        if (refreshLayout == null && !isDestroyed()) {
            refreshLayout = findViewById(R.id.swipe_refresh);
        }

        return refreshLayout;
    }

    @Override
    protected Class<PresenterType> getPresenterClass() {
        return null;
    }
}
