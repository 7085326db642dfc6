/*
 * Callback for list scrolling with the step and total scroll offset.
 */
package com.allaren.alchemy.base;

import android.support.v7.widget.RecyclerView;

/**
 * Description 滚动监听器
 */
public interface ScrollListener {

    void onScrolled2(RecyclerView recyclerView, int dy, int scrollOffset);
}
