package com.allaren.alchemy.network;

import com.allaren.alchemy.model.entity.CollectionBean;
import com.allaren.alchemy.model.response.CollectionListResponse;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.model.RefreshType;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.base.util.SchedulerUtils;

import java.util.List;

import rx.c.b_2;
import rx.c_2;

public class CollectionApi {

    /**
     * toggleLike and toggleCollection share addAction and removeAction and differ only in the
     * first argument, 0 here and 1 in toggleCollection; the boolean picks add or remove.
     */
    public static c_2<Void> toggleLike(int type, boolean like) {
        return like ? ApiClient.getInstance().getApiService().addAction(
                0, type
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().removeAction(
                0, type
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<CollectionListResponse> getCollectionList(long timeStamp, int count, boolean downRefresh) {
        return ApiClient.getInstance().getApiService().getCollectionList(
                downRefresh ? RefreshType.OLD : RefreshType.NEW,
                timeStamp,
                count
        )
                .b(new ResponseUnwrapper<>())
                .a((b_2<CollectionListResponse>) response -> {
                    // everything in this list is collected; flag the wrapped post or news
                    List<CollectionBean> collectionList = response.getCollectionList();
                    // A null list is left alone. An entry with both a post and news flags only the
                    // post; one with neither is skipped.
                    if (collectionList != null) {
                        for (CollectionBean collectionBean : collectionList) {
                            if (collectionBean.getPost() != null) {
                                collectionBean.getPost().setCollection(true);
                            } else if (collectionBean.getNews() != null) {
                                collectionBean.getNews().setCollection(true);
                            }
                        }
                    }
                })
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> toggleCollection(int type, boolean collect) {
        return collect ? ApiClient.getInstance().getApiService().addAction(
                1, type
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers()) : ApiClient.getInstance().getApiService().removeAction(
                1, type
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

}
