/*
 * Shows the coins a given user tracks, as one list without paging. The User comes in through
 * newInstance's arguments and is read back in onCreate. onFirstVisible calls loadData(false), and
 * onRefresh calls loadCoinList, which fetches the list for that user's uid. Each successful
 * response replaces coinList and the adapter data in one step, since load-more is turned off. A
 * null list from the server ends the refresh as empty.
 */
package com.allaren.alchemy.business.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.response.CoinListResponse;
import com.allaren.alchemy.network.CoinApi;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.base.widget.CommonStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪币
 */
public class CoinListFragment extends BaseStateListFragment implements IndexListener {

    /**
     * Read from the arguments in onCreate. loadCoinList uses its uid, so it must be set before any
     * refresh.
     */
    User user;

    /**
     * Owned by this fragment and handed to the adapter by setDataList. Each successful response
     * clears and refills it rather than appending.
     */
    List<CoinBean> coinList = new ArrayList<>();

    /**
     * Stores the user as a Serializable under the same key that onCreate reads, so the fragment
     * can be rebuilt from its arguments alone.
     */
    public static CoinListFragment newInstance(@NonNull User user) {
        CoinListFragment fragment = new CoinListFragment();
        Bundle args = new Bundle();
        args.putSerializable("android.intent.extra.userInfo", user);

        fragment.setArguments(args);
        return fragment;
    }

    private void loadCoinList() {
        // The subscriber is built with the activity and true. On success it branches on whether
        // the server's coin list is null.
        addSubscription(CoinApi.getCoinListForUser(user.getUid())
                .subscribe(new ErrorHandlingSubscriber<CoinListResponse>(getActivity(), true) {

                            @Override
                            public void onNext(CoinListResponse body) {
                                super.onNext(body);
                                List<CoinBean> coinBeans = body.getCoinDetailList();
                                // A null list ends the refresh with finishRefresh(0, false) and
                                // marks load-more as finished on the adapter directly. coinList
                                // and the adapter data keep whatever they held.
                                if (coinBeans == null) {
                                    finishRefresh(0, false);
                                    adapter.loadMoreFinished(true);
                                } else {
                                    // Clearing before addAll makes the list exactly the response,
                                    // so a refresh never duplicates rows. For example, 5 held
                                    // coins and 3 returned leave 3.
                                    coinList.clear();
                                    coinList.addAll(coinBeans);
                                    adapter.setDataList(coinList);
                                    loadMoreFinished(true);
                                    // Unlike the null branch, this passes -1 to finishRefresh. An
                                    // empty but non-null list also takes this path.
                                    finishRefresh(-1, false);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A failure leaves coinList and the adapter as they were and ends
                                // the refresh with its error flag set.
                                finishRefresh(0, true);
                            }
                        }

                ));
    }


    @Override
    public void onIndexSelected(int position) {
        // Ignores which tab index was chosen and scrolls the list back to the top.
        scrollToTop(12);
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter) {
        // This is the only item factory registered here, so every row of coinList is drawn by
        // CoinItemFactory.
        adapter.addItemFactory(new CoinItemFactory());
    }

    @Override
    protected void setupStatusView(CommonStatusView statusView) {
        statusView.setEmptyState("没有订阅过币", "", R.drawable.ic_state_empty_coin);
        statusView.setErrorState("网络错误", "", R.drawable.ic_state_error);
        statusView.setNoNetworkState("没有网络", "", R.drawable.ic_state_error);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        loadCoinList();
    }

    @Override
    protected boolean hasStableIds() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Off because loadCoinList fetches the whole list in one request and takes no paging
        // argument.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any load, since loadCoinList reads user.getUid(). newInstance is the
        // only path shown that sets this argument.
        user = (User) getArguments().getSerializable("android.intent.extra.userInfo");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coin_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = getRecyclerView();
        // Keeps the existing padding and adds the bottom bar height to the bottom edge only, so
        // the last row can scroll clear of that bar.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom()
                        + getResources().getDimensionPixelSize(R.dimen.activity_bottom_bar_height));

        // The loading state stays until the first response ends the refresh.
        getStatusView().showLoading();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        // Loading waits for first visibility, so a page that is never shown makes no request.
        loadData(false);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }
}
