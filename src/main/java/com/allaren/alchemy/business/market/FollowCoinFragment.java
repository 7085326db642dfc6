/*
 * Shows the coins the logged-in user follows, fetched in one request with load-more turned off. On
 * first visibility it subscribes to RxBus CoinLabelEvent and LoginEvent and loads only if a
 * session exists. Follow changes made elsewhere are then applied to the coins list in place, and
 * logging out empties it. Without a session the empty state is shown, and its button opens
 * CoinTraceActivity after a login check. An edit mode flags coins as editing and updates the rows
 * currently bound, which it finds by stable item id; becoming invisible or pausing exits that
 * mode.
 */
package com.allaren.alchemy.business.market;

import android.content.Intent;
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
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.event.CoinLabelEvent;
import com.allaren.alchemy.model.event.LoginEvent;
import com.allaren.alchemy.model.response.CoinListResponse;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.utils.ValidationUtils;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.RxBus;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注币种
 */
public class FollowCoinFragment extends BaseStateListFragment implements IndexListener {

    /**
     * Followed coins, used as the adapter's data; each successful load replaces them wholesale,
     * and the event handlers edit them item by item.
     */
    List<CoinBean> coins = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coin_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingRight() + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));

        // Without a session there is nothing to load, so the empty state is shown instead of
        // loading.
        if (UserSession.isLoggedIn()) {
            getStatusView().showLoading();
        } else {
            getStatusView().showEmpty();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        scrollToTop(12);
    }

    @Override
    protected void setupRecyclerView(RecyclerView list, RecyclerAdapter adapter) {
        adapter.addItemFactory(new CoinItemFactory());
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("你还没有跟踪的币种", "去跟踪", R.drawable.ic_state_empty_coin);
        statusView.setErrorState("网络错误", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);

        statusView.setOnRetryClickListener(v ->
        {
            // empty state: the button opens coin tracking
            if (statusView.getViewStatus() == CommonStatusView.STATUS_EMPTY) {
                // getActivity() is cast to BaseActivity, so the host must be one; the tracking
                // screen opens only when requireLogin returns true.
                if (ValidationUtils.requireLogin((BaseActivity) getActivity())) {
                    startActivity(new Intent(getActivity(), CoinTraceActivity.class));
                    animateActivityDownIn();
                }
            } else {
                // Any status other than empty, such as error or no network, calls
                // setRefreshEnabled(false) and then reloads through refresh().
                setRefreshEnabled(false);
                refresh();
            }
        });
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The session is checked on every visibility, so a logout while hidden shows the empty
        // state when the user comes back.
        if (!UserSession.isLoggedIn()) {
            getStatusView().showEmpty();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Leaving the screen drops edit mode, so coins are not left flagged as editing while
        // hidden.
        exitEditMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        exitEditMode();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadFollowedCoins();
    }

    /**
     * Loads the whole followed list in one call; without a session it only ends the refresh. On
     * success the list is replaced, load-more is marked finished because nothing is paged, and the
     * refresh ends with -1. A null list ends the refresh and load-more, and a failure calls
     * finishRefresh(0, true).
     */
    private void loadFollowedCoins() {
        if (!UserSession.isLoggedIn()) {
            finishRefresh(0, false);
            return;
        }

        addSubscription(CoinApi.getFollowCoinList()
                .subscribe(new ErrorHandlingSubscriber<CoinListResponse>(getActivity(), true) {
                    public void handleResponse(CoinListResponse response) {
                        super.onNext(response);

                        List<CoinBean> coinList = response.getCoinDetailList();
                        if (null == coinList) {
                            finishRefresh(0, false);
                            adapter.loadMoreFinished(true);
                        } else {
                            coins.clear();
                            coins.addAll(coinList);
                            adapter.setDataList(coins);
                            loadMoreFinished(true);
                            finishRefresh(-1, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        finishRefresh(0, true);
                    }

                    @Override
                    public void onNext(CoinListResponse response) {
                        handleResponse(response);
                    }
                }));
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The event subscriptions start at first visibility, so events that fire before then do
        // not change the list.
        addSubscription(RxBus.getInstance().toObservable(CoinLabelEvent.class).subscribe((event) -> onCoinFollowChanged(event)));

        addSubscription(RxBus.getInstance().toObservable(LoginEvent.class).subscribe(event -> onLoginChanged(event.isLogin())));

        // Loading is skipped when logged out; a later LoginEvent with login true calls refresh
        // instead.
        if (UserSession.isLoggedIn()) {
            loadData(false);
        }
    }

    /**
     * Matches the event's coin by indexOf, which relies on CoinBean equality. Unfollowing removes
     * a listed row and shows the empty state once none remain, and following a listed coin
     * replaces it in place. Following a new coin inserts it at the top, switches to the content
     * state, and reloads the whole list when its USD price is not positive. Example: following a
     * coin whose priceUSD is 0 puts it at row 0 and then starts a full reload.
     */
    private void onCoinFollowChanged(CoinLabelEvent event) {
        CoinBean coin = event.getCoinBean();
        int index = coins.indexOf(coin);
        if (!coin.isFollowCoin()) {
            if (index >= 0) {
                coins.remove(index);
                adapter.notifyDataItemRemoved(index);
                if (coins.isEmpty()) {
                    getStatusView().showEmpty();
                }
            }
        } else {
            if (index >= 0) {
                coins.set(index, coin);
                adapter.notifyDataItemChanged(index);
            } else {
                coins.add(0, coin);
                adapter.notifyInserted(0);
                if (getStatusView().getViewStatus() != CommonStatusView.STATUS_CONTENT) {
                    getStatusView().showContent();
                }

                if (coin.getPriceUSD() == 0 || coin.getPriceUSD() <= 0) {
                    loadFollowedCoins();
                }
            }
        }
    }

    /**
     * Logging out clears and redraws only when there are rows, and logging in starts a full
     * refresh.
     */
    private void onLoginChanged(boolean loggedIn) {
        if (!loggedIn) {
            if (!coins.isEmpty()) {
                coins.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            refresh();
        }
    }

    /**
     * 进入跟踪币种的编辑状态
     */
    public boolean enterEditMode() {
        // Returns false without changes when there is nothing to edit or a load is running, so
        // callers can tell whether edit mode began.
        if (coins.isEmpty() || isLoading()) {
            return false;
        }
        // Refresh stays disabled while editing; exitEditMode turns it back on.
        setRefreshEnabled(false);
        adapter.notifyDataSetChanged();

        RecyclerView.ViewHolder viewHolder;
        for (CoinBean coin : coins) {
            if (!coin.isEditing()) {
                coin.setEditing(true);
                // findViewHolderForItemId returns null for rows not currently laid out, and
                // instanceof is false for null, so those rows keep only their flag.
                viewHolder = recyclerView.findViewHolderForItemId(coin.getRecyclerModelId());
                if (viewHolder instanceof CoinItemFactory.CoinRecyclerItem) {
                    ((CoinItemFactory.CoinRecyclerItem) viewHolder).updateDeleteVisibility(true);
                }
            }
        }

        return true;
    }

    /**
     * Turns refresh back on and clears the editing flag on each coin that has it, reaching each
     * bound row by stable id. It runs on every pause and invisibility, even when edit mode was
     * never entered.
     */
    public void exitEditMode() {
        setRefreshEnabled(true);

        RecyclerView.ViewHolder viewHolder;
        for (CoinBean coin : coins) {
            if (coin.isEditing()) {
                coin.setEditing(false);
                viewHolder = recyclerView.findViewHolderForItemId(coin.getRecyclerModelId());
                if (viewHolder instanceof CoinItemFactory.CoinRecyclerItem) {
                    ((CoinItemFactory.CoinRecyclerItem) viewHolder).updateDeleteVisibility(true);
                }
            }
        }
    }
}
