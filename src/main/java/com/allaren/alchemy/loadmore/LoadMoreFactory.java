/*
 * Factory for the footer row a RecyclerView list shows while it loads more items.
 * createRecyclerItem builds a LoadMoreItem from item_load_more. That item finds its views, swaps
 * in any custom texts the factory holds, and switches between loading, error, end and empty states
 * when the base class asks. The error text is the view handed back for retries.
 */
package com.allaren.alchemy.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.ListAdapterCallback;
import com.allaren.adapter.LoadMoreRecyclerItemFactory;
import com.allaren.adapter.RecyclerItem;
import com.allaren.alchemy.R;
import com.allaren.base.widget.font.TextView;

public class LoadMoreFactory extends LoadMoreRecyclerItemFactory {

    /**
     * When null, the text set in the layout stays. Otherwise it replaces that text when an item
     * finds its views.
     */
    private String loadingText;
    private String errorText;
    private String endText;

    public LoadMoreFactory(ListAdapterCallback adapterCallback) {
        super(adapterCallback);
    }

    public LoadMoreRecyclerItemFactory.LoadMoreRecyclerItem createItem(ViewGroup parent) {
        return new LoadMoreItem(R.layout.item_load_more, parent);
    }

    @Override
    public RecyclerItem createRecyclerItem(ViewGroup parent) {
        return createItem(parent);
    }

    /**
     * Each show method makes at most one of the three views visible. The others use INVISIBLE
     * rather than GONE, so the row keeps its height in every state.
     */
    public class LoadMoreItem extends LoadMoreRecyclerItemFactory.LoadMoreRecyclerItem {

        private View layoutLoading;
        private TextView tvLoading;
        private TextView tvLoadError;
        private TextView tvLoadEnd;

        public LoadMoreItem(int layoutId, ViewGroup parent) {
            super(layoutId, parent);
        }

        @Override
        public View getRetryView() {
            // The error label is the view returned for retries. It is set in onFindViews and is
            // null before then.
            return tvLoadError;
        }

        @Override
        public void showLoading() {
            layoutLoading.setVisibility(View.VISIBLE);
            tvLoadError.setVisibility(View.INVISIBLE);
            tvLoadEnd.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showNone() {
            layoutLoading.setVisibility(View.INVISIBLE);
            tvLoadError.setVisibility(View.INVISIBLE);
            tvLoadEnd.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showError() {
            layoutLoading.setVisibility(View.INVISIBLE);
            tvLoadError.setVisibility(View.VISIBLE);
            tvLoadEnd.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showEnd() {
            layoutLoading.setVisibility(View.INVISIBLE);
            tvLoadError.setVisibility(View.INVISIBLE);
            tvLoadEnd.setVisibility(View.VISIBLE);
        }

        @Override
        protected int getTriggerCount() {
            // Fixed value returned to the base class for every item of this factory.
            return 9;
        }

        @Override
        protected void onFindViews() {
            // Views are found before the custom texts are applied, since the texts are set on
            // these views. The texts are read only here, so changing them later does not affect
            // rows already created.
            layoutLoading = findView(R.id.layout_loading);
            tvLoading = findView(R.id.tv_loading);
            tvLoadError = findView(R.id.tv_load_error);
            tvLoadEnd = findView(R.id.tv_load_end);

            if (loadingText != null) {
                tvLoading.setText(loadingText);
            }
            if (errorText != null) {
                tvLoadError.setText(errorText);
            }
            if (endText != null) {
                tvLoadEnd.setText(endText);
            }
        }
    }
}
