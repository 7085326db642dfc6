/*
 * Shows a searchable list of coins that loads page by page. A disk-cached list can fill the screen
 * first, but only while the search box is empty and no page has arrived yet. loadData asks for
 * page 0 using the trimmed search text, each keystroke calls refresh, and onLoadMore asks for
 * pageIndex + 1. requestCoins cancels any request still running, replaces coinList for page 0 or
 * merges later pages into it, and restores pageIndex if the request fails. After the window first
 * gains focus, follow-state events from RxBus update the matching row in place.
 */
package com.allaren.alchemy.business.market;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.allaren.adapter.RecyclerAdapter;
import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.BaseStateListActivity2;
import com.allaren.alchemy.base.ScrollListener;
import com.allaren.alchemy.business.market.item.CoinTraceItemFactory;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.event.CoinLabelEvent;
import com.allaren.alchemy.model.response.CoinListResponse;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ListDiffUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.inputfilter.CleanSpannedFilter;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.RxBus;
import com.allaren.base.utils.keyboard.KeyboardUtils;
import com.allaren.base.widget.CommonStatusView;
import com.allaren.base.widget.font.EditText;
import com.allaren.base.widget.font.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class CoinTraceActivity extends BaseStateListActivity2 implements ScrollListener {

    /**
     * The one list handed to the adapter through setDataList. The cache, page-0 results and merges
     * all change it in place, so the adapter's notify calls refer to positions in this list.
     */
    private final List<CoinBean> coinList = new ArrayList<>();
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_title_price)
    TextView tvTitlePrice;
    @BindView(R.id.tv_title_change)
    TextView tvTitleChange;
    private Subscription subscription;
    /**
     * Page most recently requested, starting at 0. It is set before the response arrives and put
     * back to its old value if the request fails.
     */
    private int pageIndex;

    /**
     * indexOf finds the row by CoinBean equality, not by identity. Only the follow flag is copied
     * from the event's bean, and only that row is redrawn. A coin that is not in the current list,
     * for example one outside the search results, is ignored.
     */
    private void updateFollowState(CoinLabelEvent event) {
        CoinBean coinBean = event.getCoinBean();
        int index = coinList.indexOf(coinBean);
        if (index < 0) {
            return;
        }

        coinList.get(index).setFollowCoin(coinBean.isFollowCoin());
        adapter.notifyDataItemChanged(index);
    }

    private void loadCachedCoins() {
        // The cache is read asynchronously, so this callback can run after a search or a network
        // page; the guard below makes sure it never overwrites them.
        addSubscription(DiskCacheManager.getInstance().getListAsync("labelCoin/getCoinList", CoinBean.class, list -> {
            // Cached list is only shown while nothing was searched or loaded yet
            if (isDestroyed() || etSearch.getText().length() > 0 || coinList.size() > 0) {
                return;
            }

            if (list != null && !list.isEmpty()) {
                coinList.addAll(list);

                // The callback can run before the adapter exists. initView later passes this same
                // coinList to setDataList and shows content, because the list is no longer empty.
                if (adapter != null) {
                    adapter.setDataList(coinList);
                }
            }
        }));
    }

    /**
     * Required by ScrollListener; scrolling needs no handling here.
     */
    @Override
    public void onScrolled2(RecyclerView recyclerView, int dy, int scrollOffset) {

    }

    @Override
    protected void initAdapter(RecyclerView listView, RecyclerAdapter adapter) {
        adapter.addItemFactory(new CoinTraceItemFactory());
    }

    @Override
    public void onLoadMore(RecyclerAdapter adapter) {
        super.onLoadMore(adapter);

        // Asks for the page after the last one requested, with the same trimmed search text. For
        // example, after page 2 has loaded this requests page 3.
        requestCoins(etSearch.getText().toString().trim(), pageIndex + 1);
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("暂无币种", "", R.drawable.ic_state_empty_coin);
        statusView.setErrorState("数据加载失败，点击刷新重试", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    /**
     * index is the page number and the page size is fixed at 20. Page 0 replaces the list, and any
     * higher page is merged into it.
     */
    protected void requestCoins(String keyword, final int index) {
        // Cancels the earlier request so a late response for an older keyword or page can't be
        // applied after this one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // The price and change column titles are shown only for the unfiltered list; a non-empty
        // keyword hides them. This runs only for page 0, because loading more pages never changes
        // the keyword.
        if (index == 0) {
            if (TextUtils.isEmpty(keyword)) {
                tvTitlePrice.setVisibility(View.VISIBLE);
                tvTitleChange.setVisibility(View.VISIBLE);
            } else {
                tvTitlePrice.setVisibility(View.INVISIBLE);
                tvTitleChange.setVisibility(View.INVISIBLE);
            }
        }

        // Kept so onError can restore it. For example, pageIndex 2 and load-more asks for 3; if
        // that fails, pageIndex goes back to 2, so the next load-more asks for 3 again.
        final int previousIndex = pageIndex;
        pageIndex = index;

        subscription = CoinApi.searchCoinList(keyword, index, 20)
                .subscribe(new ErrorHandlingSubscriber<CoinListResponse>(App.appContext, true) {
                    @Override
                    public void onNext(CoinListResponse response) {
                        super.onNext(response);

                        // This local list hides the field of the same name, which is why the field
                        // is reached through CoinTraceActivity.this below.
                        List<CoinBean> coinList = response.getCoinDetailList();

                        // A null list ends loading the same way for any page, with no error flag.
                        if (coinList == null) {
                            onLoadComplete(0L, false);
                        } else if (index > 0) {
                            // An empty later page means nothing more is left to load.
                            if (coinList.isEmpty()) {
                                loadMoreFinished(true);
                            } else {
                                // Merges the new page into the field list and reports changed rows
                                // and inserted ranges, so the adapter updates only those
                                // positions.
                                ListDiffUtils.merge(CoinTraceActivity.this.coinList, coinList, false, new ListDiffUtils.ListChangeListener() {
                                    @Override
                                    public void onItemChanged(int position) {
                                        adapter.notifyDataItemChanged(position);
                                    }

                                    @Override
                                    public void onItemRangeInserted(int positionStart, int itemCount) {
                                        adapter.notifyItemRangeInserted(positionStart, itemCount);
                                    }
                                });

                                loadMoreFinished(false);
                            }
                        } else {
                            // Cleared and refilled rather than reassigned, so the adapter keeps
                            // holding the same list object.
                            CoinTraceActivity.this.coinList.clear();
                            CoinTraceActivity.this.coinList.addAll(coinList);

                            adapter.setDataList(CoinTraceActivity.this.coinList);

                            onLoadComplete(-1L, false);

                            loadMoreFinished(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        pageIndex = previousIndex;

                        // Here coinList is the field, because this method has no local list. If
                        // the first page fails, the rows are cleared and an error state is shown;
                        // if a later page fails, the loaded rows stay and only load-more is marked
                        // failed.
                        if (index == 0) {
                            coinList.clear();
                            adapter.notifyDataSetChanged();

                            onLoadComplete(0L, true);
                        } else {
                            adapter.loadMoreFailed();
                        }
                    }
                });
    }

    @Override
    protected boolean shouldCreate() {
        // Starts the cache read as early as possible, before the base class's creation check.
        loadCachedCoins();

        return super.shouldCreate();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_trace_coin);

        etSearch.addInputFilter(new CleanSpannedFilter());

        UiUtils.addClearButton(etSearch);
        // The IME action only hides the keyboard, since searching already happens on each
        // keystroke.
        KeyboardUtils.bindImeAction(this, etSearch, () -> KeyboardUtils.hideSoftInput(etSearch));

        adapter.setDataList(coinList);
        // Shows the loading state unless the cache has already filled the list.
        if (coinList.isEmpty()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected boolean hasTitleBar() {
        return UiUtils.shouldPadStatusBar(this);
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();

        // The first load and the follow-state subscription wait until the window first gains
        // focus; the subscription is registered with addSubscription.
        refresh();

        addSubscription(RxBus.getInstance().toObservable(CoinLabelEvent.class).subscribe(coinLabelEvent -> updateFollowState(coinLabelEvent)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_trace;
    }

    @Override
    public void onBackPressed() {
        etSearch.setText("");
        KeyboardUtils.hideSoftInput(etSearch);
        super.onBackPressed();
        // Runs after super.onBackPressed so the exit animation matches the down-in entry that
        // MarketFragment starts.
        animateDownOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a request still running so its callbacks don't touch the adapter after the
        // activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Called on every keystroke. Because requestCoins cancels the request before it, only the
     * response for the latest text is applied.
     */
    @OnTextChanged(value = R.id.et_search, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onSearchChange(CharSequence s, int start, int before, int count) {
        refresh();
    }

    @Override
    protected void loadData() {
        // A full reload always starts again from page 0.
        pageIndex = 0;
        requestCoins(etSearch.getText().toString().trim(), 0);
    }
}
