package com.allaren.alchemy.network;

import android.text.TextUtils;

import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.response.CoinDetailResponse;
import com.allaren.alchemy.model.response.CoinListResponse;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.SchedulerUtils;

import java.util.List;

import rx.c.b_2;
import rx.c_2;

public class CoinApi {

    /**
     * The server list is by definition the followed set, so every entry's follow flag is forced to
     * true whatever was sent.
     */
    public static c_2<CoinListResponse> getFollowCoinList() {
        return ApiClient.getInstance().getApiService().getFollowCoinList()
                .b(new ResponseUnwrapper<>())
                .a((b_2<CoinListResponse>) response -> {
                    // drop null entries and mark the rest as followed
                    List<CoinBean> coinList = response.getCoinDetailList();
                    // Walks from the end so removing index i never shifts entries not yet visited;
                    // a forward loop would skip the item after each removal.
                    for (int i = coinList.size() - 1; i >= 0; i--) {
                        CoinBean coinBean = coinList.get(i);
                        if (coinBean == null) {
                            coinList.remove(i);
                        } else {
                            coinBean.setFollowCoin(true);
                        }
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<CoinDetailResponse> getCoinDetail(int coinId) {
        return ApiClient.getInstance().getApiService().getCoinDetail(
                coinId
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * Only sortType 0 results are written to disk, always under one fixed key, so each such fetch
     * replaces the last copy; other sort orders are never cached.
     */
    public static c_2<CoinListResponse> getCoinList(int sortType, int onlyUser) {
        return ApiClient.getInstance().getApiService().getCoinList(
                sortType, onlyUser
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<CoinListResponse>) response -> {
                    if (sortType == 0) {
                        List<CoinBean> coinList = response.getCoinDetailList();
                        DiskCacheManager.getInstance().putObjectAsync("labelCoin/getCoinList", coinList);
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * follow selects the followCoin or unfollowCoin endpoint; both paths return the same
     * unwrapped, scheduled stream.
     */
    public static c_2<Void> followCoin(int userId, boolean follow) {
        return follow ? ApiClient.getInstance().getApiService().followCoin(
                userId
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().unfollowCoin(
                userId
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * Only the current user's own list gets the null removal and follow flag; for anyone else
     * entries keep their flags as sent and null entries stay.
     */
    public static c_2<CoinListResponse> getCoinListForUser(String otherUser) {
        return ApiClient.getInstance().getApiService().getUserCoinList(
                otherUser
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<CoinListResponse>) response -> {
                    // the current user's own list: drop null entries and mark the rest as followed
                    if (UserSession.isCurrentUid(otherUser)) {
                        List<CoinBean> coinList = response.getCoinDetailList();
                        for (int i = coinList.size() - 1; i >= 0; i--) {
                            CoinBean coinBean = coinList.get(i);
                            if (coinBean == null) {
                                coinList.remove(i);
                            } else {
                                coinBean.setFollowCoin(true);
                            }
                        }
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<CoinListResponse> searchCoinList(String keyword, int skip, int limit) {
        // A null or empty keyword never reaches the search endpoint; the call is routed to
        // getCoinList instead.
        if (TextUtils.isEmpty(keyword)) {
            return getCoinList(skip, limit);
        }

        return ApiClient.getInstance().getApiService().searchCoinList(
                keyword, skip, limit
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }
}
