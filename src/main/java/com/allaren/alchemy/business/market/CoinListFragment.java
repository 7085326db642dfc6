/*
 * Shows a paged coin list backed by the single coins list. On creation it fills that list from a
 * disk cache entry, and on first visibility it calls the base loadData. onRefresh requests page 0
 * from CoinApi and onLoadMore requests the next page, in pages of 20. Page 0 replaces the list,
 * while later pages are merged in with ListDiffUtils and reported to the adapter change by change.
 * The page field holds the last page requested and is rolled back when a request fails.
 */
package com.allaren.alchemy.business.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListFragment;
import com.allaren.alchemy.base.IndexListener;
import com.allaren.alchemy.business.market.item.CoinItemFactory;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.response.CoinListResponse;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 币种列表
 */
public class CoinListFragment extends BaseStateListFragment implements IndexListener {

    /**
     * Backing list handed to the adapter by setDataList; the cache callback, the page-0 response
     * and the merges of later pages all modify this one instance.
     */
    List<CoinBean> coins = new ArrayList<>();

    /**
     * Index of the most recently requested page, starting at 0; onLoadMore asks for page + 1, and
     * a failed request puts back the previous value.
     */
    private int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coin_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = getRecyclerView();
        // Extends the bottom padding by the activity_bottom_bar_height dimension and keeps the
        // left, top and right padding as they are.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingRight() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));
        // If the cache callback filled coins before the view existed, the rows are shown at once;
        // otherwise the loading state stays until data arrives.
        if (coins.isEmpty()) {
            getStatusView().showLoading();
        } else {
            adapter.setDataList(coins);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is read in onCreate, so cached rows can be ready before the first network
        // page.
        loadCachedCoins();
    }

    private void loadCachedCoins() {
        addSubscription(DiskCacheManager.getInstance().getListAsync("labelCoin/getCoinList", CoinBean.class, (coins) ->
        {
            // Cached data is used only while the fragment is alive and coins is still empty, so it
            // cannot overwrite a response that arrived first; a null or empty cache result is
            // ignored.
            if (!isLifecycleDestroyed() && this.coins.size() <= 0 && coins != null && !coins.isEmpty()) {
                this.coins.addAll(coins);
                // The adapter can still be null when the cache answers early; onViewCreated then
                // passes the filled list to it.
                if (adapter != null) {
                    adapter.setDataList(this.coins);
                }
            }
        }));
    }

    @Override
    public void onIndexSelected(int index) {
        // The index is ignored; any selection scrolls the list back to the top.
        scrollToTop(12);
    }

    @Override
    protected void setupRecyclerView(RecyclerView list, RecyclerAdapter adapter) {
        adapter.addItemFactory(new CoinItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);
        // Requests the page after the last one asked for; the page field itself is only changed
        // inside loadCoinList.
        loadCoinList(page + 1);
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无币种", "", R.drawable.ic_state_empty_coin);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh always restarts from page 0, which replaces the list instead of merging into
        // it.
        loadCoinList(0);
    }

    /**
     * Fetches one page of 20 coins and applies it. The page field is set before the request so the
     * next onLoadMore counts from it, and oldPage is kept for onError to restore. Example: if page
     * 2 fails, page goes back to 1, so the next load-more asks for page 2 again.
     */
    private void loadCoinList(final int page) {
        final int oldPage = this.page;
        this.page = page;
        addSubscription(CoinApi.getCoinList(page, 20)
                .subscribe(new ErrorHandlingSubscriber<CoinListResponse>(getActivity(), true) {
                    public void handleResponse(CoinListResponse response) {
                        // Lets ErrorHandlingSubscriber run its own onNext handling before the list
                        // is touched.
                        super.onNext(response);

                        List<CoinBean> coinList = response.getCoinDetailList();
                        // A missing list ends both the refresh and load-more and leaves the
                        // current rows as they are.
                        if (null == coinList) {
                            finishRefresh(0, false);
                            adapter.loadMoreFinished(true);
                        } else {
                            if (page == 0) {
                                coins.clear();
                                coins.addAll(coinList);
                                adapter.setDataList(coins);
                                finishRefresh(-1, false);
                            } else {
                                // Merges with ListDiffUtils, passing false as the third argument;
                                // each change is forwarded to the adapter either as one changed
                                // item or as an inserted range.
                                ListDiffUtils.merge(coins, coinList, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int position) {
                                        adapter.notifyDataItemChanged(position);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int positionStart, int itemCount) {
                                        adapter.notifyDataItemRangeInserted(positionStart, itemCount);
                                    }
                                });
                            }

                            // Load-more is marked finished only when a later page comes back
                            // empty. Example: page 3 with 0 coins passes true, while a page-0
                            // reply of any size passes false.
                            loadMoreFinished(page != 0 && coinList.size() == 0);
                        }
                    }

                    @Override
                    public void onNext(CoinListResponse response) {
                        // Every response goes through handleResponse.
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Restores the page value from before this call, so the failed page is
                        // requested again next time.
                        CoinListFragment.this.page = oldPage;
                        // The request's own page, not the field, decides whether the refresh or
                        // the load-more is reported as failed.
                        if (page == 0) {
                            finishRefresh(0, true);
                        } else {
                            adapter.loadMoreFailed();
                        }
                    }
                }));
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // Network loading starts only when the fragment is first shown, not when it is created.
        loadData(false);
    }
}
