/*
 * Turns push-notification options on and off for this device: four subscribe/unsubscribe pairs
 * (newsletter, news, important news, important newsletter) plus bindDevice, which registers a push
 * id and channel. Each method issues one request keyed by the device id, unwraps it with
 * ResponseUnwrapper, applies SchedulerUtils.applySchedulers() and emits Void. The class keeps no
 * record of which options are on, so callers must track that state themselves and pick the
 * matching subscribe or unsubscribe call.
 */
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
 * subscription or binding applies to follows that device id rather than any argument.
 */
public class InteractionApi {

    public static Observable<Void> subscribeNewsLetterPush() {
        // The device id is an argument expression, so it is read when this method is called, not
        // when the Observable is subscribed.
        return ApiClient.getInstance().getApiService().subscribeNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    /**
     * The device type 1 is sent with every call; only pushId and channel vary per call.
     */
    public static Observable<Void> bindDevice(@NonNull String pushId, @NonNull int channel) {
        // Arguments go in the order device id, device type, pushId, channel; channel is forwarded
        // as given.
        return ApiClient.getInstance().getApiService().bindDevice(
                AndroidUtils.getDeviceId(App.appContext), 1, pushId, channel
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> unsubscribeNewsLetterPush() {
        // Undoes subscribeNewsLetterPush for the same device id; calling it twice just sends the
        // request twice, as nothing here checks the current state.
        return ApiClient.getInstance().getApiService().unsubscribeNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> subscribeNewsPush() {
        return ApiClient.getInstance().getApiService().subscribeNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> unsubscribeNewsPush() {
        return ApiClient.getInstance().getApiService().unsubscribeNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> subscribeImportNewsPush() {
        // The important-news options use their own endpoints, separate from subscribeNewsPush and
        // unsubscribeNewsPush, so toggling one kind does not change the other from this side.
        return ApiClient.getInstance().getApiService().subscribeImportNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> unsubscribeImportNewsPush() {
        return ApiClient.getInstance().getApiService().unsubscribeImportNewsPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> subscribeImportNewsLetterPush() {
        return ApiClient.getInstance().getApiService().subscribeImportNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

    public static Observable<Void> unsubscribeImportNewsLetterPush() {
        return ApiClient.getInstance().getApiService().unsubscribeImportNewsLetterPush(
                AndroidUtils.getDeviceId(App.appContext)
        )
                .map(new ResponseUnwrapper<>())
                .compose(SchedulerUtils.applySchedulers());
    }

}
