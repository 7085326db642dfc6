package com.allaren.alchemy.network;

import android.support.annotation.NonNull;

import com.allaren.alchemy.App;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.util.SchedulerUtils;

import rx.Observable;

/**
 * Every call here identifies the caller by AndroidUtils.getDeviceId(App.appContext), so what each
 * clear or report applies to follows that device id rather than any argument.
 */
public class InteractionApi {

    public static Observable<Void> clearBrowseHistory() {
        return ApiClient.getInstance().getApiService().subscribeNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * The constant 1 is sent with every report; only id and type vary per call.
     */
    public static Observable<Void> reportContent(@NonNull String id, @NonNull int type) {
        return ApiClient.getInstance().getApiService().bindDevice(
                AndroidUtils.getDeviceId(App.appContext), 1, id, type
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> clearSearchHistory() {
        return ApiClient.getInstance().getApiService().unsubscribeNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> clearNotices() {
        return ApiClient.getInstance().getApiService().subscribeNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> clearComments() {
        return ApiClient.getInstance().getApiService().unsubscribeNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> clearLikes() {
        return ApiClient.getInstance().getApiService().subscribeImportNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> clearCollections() {
        return ApiClient.getInstance().getApiService().unsubscribeImportNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> clearFollows() {
        return ApiClient.getInstance().getApiService().subscribeImportNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> clearMessages() {
        return ApiClient.getInstance().getApiService().unsubscribeImportNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

}
