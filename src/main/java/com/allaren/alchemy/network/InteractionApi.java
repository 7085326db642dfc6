package com.allaren.alchemy.network;

import android.support.annotation.NonNull;

import com.allaren.alchemy.App;
import com.allaren.alchemy.network.api.ApiClient;
import com.allaren.alchemy.network.http.ResponseUnwrapper;
import com.allaren.alchemy.utils.AndroidUtils;
import com.allaren.base.util.SchedulerUtils;

import rx.c_2;

/**
 * Every call here identifies the caller by AndroidUtils.getDeviceId(App.appContext), so what each
 * clear or report applies to follows that device id rather than any argument.
 */
public class InteractionApi {

    public static c_2<Void> clearBrowseHistory() {
        return ApiClient.getInstance().getApiService().clearBrowseHistory(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    /**
     * The constant 1 is sent with every report; only id and type vary per call.
     */
    public static c_2<Void> reportContent(@NonNull String id, @NonNull int type) {
        return ApiClient.getInstance().getApiService().reportContent(
                AndroidUtils.getDeviceId(App.appContext), 1, id, type
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> clearSearchHistory() {
        return ApiClient.getInstance().getApiService().clearSearchHistory(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> clearNotices() {
        return ApiClient.getInstance().getApiService().clearNotices(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> clearComments() {
        return ApiClient.getInstance().getApiService().clearComments(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> clearLikes() {
        return ApiClient.getInstance().getApiService().clearLikes(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> clearCollections() {
        return ApiClient.getInstance().getApiService().clearCollections(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> clearFollows() {
        return ApiClient.getInstance().getApiService().clearFollows(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

    public static c_2<Void> clearMessages() {
        return ApiClient.getInstance().getApiService().clearMessages(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .b(new ResponseUnwrapper<>())
                .a(SchedulerUtils.applySchedulers());
    }

}
