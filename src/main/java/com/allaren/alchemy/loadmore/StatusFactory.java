/*
 * Recycler item factory that wraps one CommonStatusView given by the caller. It claims no data
 * items, and each holder it creates uses that same view as its itemView. The holder only casts the
 * view back and does no binding.
 */
package com.allaren.alchemy.loadmore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.base.widget.CommonStatusView;

public class StatusFactory extends RecyclerItemFactory {

    private CommonStatusView statusView;

    public StatusFactory(CommonStatusView statusView) {
        this.statusView = statusView;
    }

    @Override
    public boolean isTarget(Object item) {
        // Always false, so the adapter never matches an item to this factory by data.
        return false;
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createItem(parent);
    }

    public StatusViewHolder createItem(ViewGroup parent) {
        // The parent is ignored. Each holder made here wraps the same statusView instance.
        return new StatusViewHolder(this.statusView);
    }

    public class StatusViewHolder extends RecyclerItem<StatusData> {

        private CommonStatusView statusView;

        public StatusViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onSetData(int position, StatusData data) {

        }

        @Override
        protected void onConfigViews(Context context) {

        }

        @Override
        protected void onFindViews() {
            // The item view is the CommonStatusView passed in, so casting it back always succeeds.
            statusView = (CommonStatusView) itemView;
        }
    }

    public static class StatusData {
        private int state = 0;
    }
}
