/*
 * Stand-in for com.scwang.smartrefresh.layout.constant.RefreshState of SmartRefreshLayout 1.1.0 (com.scwang.smartrefresh, not served).
 * The states of a pull-down refresh, with the flags the header reads.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None(false, false, false),
    PullDownToRefresh(true, false, false),
    PullDownCanceled(false, false, false),
    ReleaseToRefresh(true, false, false),
    RefreshReleased(false, true, false),
    Refreshing(false, true, false),
    RefreshFinish(false, false, true);

    /** The user's finger is moving the header. */
    public final boolean isDragging;
    /** The header is opening or held open for a refresh. */
    public final boolean isOpening;
    /** The refresh has finished and the header is closing. */
    public final boolean isFinishing;

    RefreshState(boolean isDragging, boolean isOpening, boolean isFinishing) {
        this.isDragging = isDragging;
        this.isOpening = isOpening;
        this.isFinishing = isFinishing;
    }
}
