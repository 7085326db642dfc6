package com.allaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The load-more row at the end of a paged list. It keeps the list's load-more status and shows it
 * in its row; its LoadMoreHelper asks the callback for the next page.
 */
public abstract class LoadMoreRecyclerItemFactory extends RecyclerItemFactory {

    /** Idle: reaching the end asks for the next page. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;
    /** No more pages: the end stops asking. */
    public static final int STATUS_END = 3;

    final ListAdapterCallback adapterCallback;
    LoadMoreHelper helper;
    private LoadMoreRecyclerItem item;
    private int status = STATUS_NONE;

    public LoadMoreRecyclerItemFactory(ListAdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * The load-more row is placed by the adapter, never matched to a model.
     */
    @Override
    public boolean isTarget(Object data) {
        return false;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
        if (item != null) {
            item.showStatus();
        }
    }

    /**
     * How many rows before the end binding a row already asks for the next page; 0 until the
     * load-more row exists.
     */
    int getTriggerCount() {
        return item == null ? 0 : item.getTriggerCount();
    }

    public abstract class LoadMoreRecyclerItem extends RecyclerItem<Object> {

        public LoadMoreRecyclerItem(int layoutId, ViewGroup parent) {
            super(layoutId, parent);
        }

        /**
         * The view whose click retries a failed load.
         */
        public abstract View getRetryView();

        public abstract void showLoading();

        public abstract void showNone();

        public abstract void showError();

        public abstract void showEnd();

        /**
         * Rows before the end whose binding asks for the next page ahead of time.
         */
        protected int getTriggerCount() {
            return 0;
        }

        @Override
        protected void onConfigViews(Context context) {
            item = this;
            View retryView = getRetryView();
            if (retryView != null) {
                retryView.setOnClickListener(LoadMoreClickListener.create(this));
            }
        }

        @Override
        protected void onSetData(int position, Object data) {
            item = this;
            showStatus();
            if (status == STATUS_NONE && helper != null) {
                helper.loadMore();
            }
        }

        @Override
        public void onItemShown() {
            if (status == STATUS_NONE && helper != null) {
                helper.loadMore();
            }
        }

        void showStatus() {
            switch (status) {
                case STATUS_LOADING:
                    showLoading();
                    break;
                case STATUS_ERROR:
                    showError();
                    break;
                case STATUS_END:
                    showEnd();
                    break;
                default:
                    showNone();
                    break;
            }
        }

        /**
         * A click on the retry view asks again for the page that failed.
         */
        static void onLoadMoreClick(LoadMoreRecyclerItem item, View view) {
            LoadMoreRecyclerItemFactory factory = item.factory();
            if (factory.status == STATUS_ERROR && factory.helper != null) {
                factory.helper.retry();
            }
        }

        private LoadMoreRecyclerItemFactory factory() {
            return LoadMoreRecyclerItemFactory.this;
        }
    }
}
