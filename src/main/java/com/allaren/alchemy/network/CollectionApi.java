/*
 * Wraps the collection endpoints: adding or removing a news item or post from the user's
 * collection, and fetching the collection list by timestamp. Each method issues one request,
 * unwraps it with ResponseUnwrapper and applies SchedulerUtils.applySchedulers(); only the list
 * fetch edits the result, flagging each returned item as collected before it reaches subscribers.
 */
package com.allaren.alchemy.network;

import com.allaren.alchemy.model.entity.CollectionBean;
import com.allaren.alchemy.model.response.CollectionListResponse;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.model.RefreshType;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.base.util.SchedulerUtils;

import java.util.List;

import rx.Observable;

public class CollectionApi {

    /**
     * toggleNewsCollection and togglePostCollection share addCollection and cancelCollection and differ
     * only in the first argument, 0 here and 1 in togglePostCollection; the boolean picks add or remove.
     */
    public static Observable<Void> toggleNewsCollection(int newsId, boolean collect) {
        return collect ? ApiClient.getInstance().getApiService().addCollection(
                0, newsId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().cancelCollection(
                0, newsId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * downRefresh true requests RefreshType.OLD and false RefreshType.NEW; timeStamp and count are
     * passed through unchanged, and nothing is cached.
     */
    public static Observable<CollectionListResponse> getCollectionList(long timeStamp, int count, boolean downRefresh) {
        return ApiClient.getInstance().getApiService().getCollectionList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .map(new ResponseUnwrapper<>())
                .doOnNext(response -> {
                    // everything in this list is collected; flag the wrapped post or news
                    List<CollectionBean> collectionList = response.getCollectionList();
                    // A null list is skipped, but entries inside a non-null list are dereferenced
                    // without a null check.
                    if (collectionList != null) {
                        for (CollectionBean collectionBean : collectionList) {
                            // The post is checked first, so an entry carrying both a post and a
                            // news item flags only the post; one with neither is left as is.
                            if (collectionBean.getPost() != null) {
                                collectionBean.getPost().setCollection(true);
                            } else if (collectionBean.getNews() != null) {
                                collectionBean.getNews().setCollection(true);
                            }
                        }
                    }
                })
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * Mirrors toggleNewsCollection with type 1 in place of 0; keep the two methods in step if the
     * endpoints change.
     */
    public static Observable<Void> togglePostCollection(int postId, boolean collect) {
        return collect ? ApiClient.getInstance().getApiService().addCollection(
                1, postId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().cancelCollection(
                1, postId
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

}
