/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.1.0 (com.scwang.smartrefresh, not served).
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Closes the header after delayed ms, if a refresh is running then. */
    RefreshLayout finishRefresh(int delayed, boolean success);

    RefreshLayout finishRefresh(boolean success);

    /** Opens the header and starts a refresh; false when the layout is not idle or refresh is off. */
    boolean autoRefresh();

    RefreshState getState();
}
