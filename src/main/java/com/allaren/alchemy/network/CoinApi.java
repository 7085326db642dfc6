/*
 * Wraps the coin endpoints of ApiClient's API service as RxJava Observables: each method issues
 * one request, unwraps it with ResponseUnwrapper and composes SchedulerUtils.applySchedulers().
 * The follow-list methods edit the returned CoinBean list in place inside doOnNext, so subscribers
 * receive the cleaned, flagged list. getCoinList also writes its first page to DiskCacheManager.
 * searchCoinList falls back to getCoinList for an empty keyword, so it shares that caching. The
 * class holds no state; the disk cache entry is the only thing shared between calls.
 */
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

import rx.Observable;

public class CoinApi {

    /**
     * Emits the server's response object itself, after doOnNext has edited its list, so any code
     * holding that response sees the cleaned list.
     */
    public static Observable<CoinListResponse> getFollowCoinList() {
        return ApiClient.getInstance().getApiService().getFollowCoins()
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    // drop null entries and mark the rest as followed
                    List<CoinBean> coinList = response.getCoinDetailList();
                    // Walks from the end so remove(i) only shifts entries already visited; for [a,
                    // null, b], i=2 flags b, i=1 removes null giving [a, b], i=0 flags a. A
                    // forward loop would skip the entry after each removal.
                    for (int i = coinList.size() - 1; i >= 0; i--) {
                        CoinBean coinBean = coinList.get(i);
                        if (coinBean == null) {
                            // With an int argument this is List.remove(int index), which removes
                            // by position rather than by value.
                            coinList.remove(i);
                        } else {
                            coinBean.setFollowCoin(true);
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * No post-processing; the unwrapped detail response is emitted as the server sent it.
     */
    public static Observable<CoinDetailResponse> getCoinDetail(int coinId) {
        return ApiClient.getInstance().getApiService().getCoinDetail(
                coinId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Only page 0 is written to disk, always under one fixed key, so each such fetch replaces the
     * last copy; other pages are never cached.
     */
    public static Observable<CoinListResponse> getCoinList(int page, int size) {
        return ApiClient.getInstance().getApiService().getCoinList(
                page, size
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    // The check uses the captured method argument, so for page 0 every emitted
                    // response is written, and later pages leave the stored copy alone.
                    if (page == 0) {
                        List<CoinBean> coinList = response.getCoinDetailList();
                        // The key carries no user id, unlike the notice and follow keys in
                        // UserApi, so all accounts on the device share this one entry.
                        DiskCacheManager.getInstance().putObjectAsync("labelCoin/getCoinList", coinList);
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * follow selects the addToFollowCoin or cancelFollowCoin endpoint; both paths return the same
     * unwrapped, scheduled stream.
     */
    public static Observable<Void> followCoin(int coinId, boolean follow) {
        // Only the branch chosen by follow is built, so exactly one request is made per call.
        return follow ? ApiClient.getInstance().getApiService().addToFollowCoin(
                coinId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().cancelFollowCoin(
                coinId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * For any user other than the current one, the list comes back untouched: null entries stay
     * and no follow flag is set.
     */
    public static Observable<CoinListResponse> getCoinListForUser(String otherUser) {
        return ApiClient.getInstance().getApiService().getOtFollowCoins(
                otherUser
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    // the current user's own list: drop null entries and mark the rest as followed
                    if (UserSession.isCurrentUid(otherUser)) {
                        List<CoinBean> coinList = response.getCoinDetailList();
                        // Same backward remove-and-flag loop as in getFollowCoinList, for the same
                        // index-shifting reason.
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
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<CoinListResponse> searchCoinList(String keyword, int page, int size) {
        // TextUtils.isEmpty is true for both null and "", so a blank search with page 0 also
        // refreshes the coin-list disk cache.
        if (TextUtils.isEmpty(keyword)) {
            return getCoinList(page, size);
        }

        // Search results are neither cached nor flagged as followed.
        return ApiClient.getInstance().getApiService().searchLabel(
                keyword, page, size
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }
}
