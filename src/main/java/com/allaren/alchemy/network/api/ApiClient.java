/*
 * Builds, on first use, one shared instance holding two Retrofit proxies with the same base URL,
 * JSON converter and RxJava call adapter. ApiService runs on HttpClientProvider's standard client,
 * and UploadService runs on its upload client, which differs only in its longer read and write
 * timeouts. It also hands out a handler that copies the user and token from a UserResponse into
 * UserSession, then queues background work.
 */
package com.allaren.alchemy.network.api;

import android.support.annotation.NonNull;

import com.allaren.alchemy.component.push.PushManager;
import com.allaren.alchemy.data.SwitchManager;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.http.converter.JsonConverterFactory;
import com.allaren.base.util.thread.ThreadUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.functions.Action1;

/**
 * 接口请求客户端
 */

public class ApiClient {

    private static ApiClient instance;

    private final ApiService apiService;
    private final UploadService uploadService;

    /**
     * The constructor reads getBaseUrl only once, so later changes to the alchemy.api.baseUrl
     * property do not move these two services, even though the interceptor in HttpClientProvider
     * calls getBaseUrl again on every request.
     */
    private ApiClient() {
        // App服务
        apiService = new Retrofit.Builder()
                .client(HttpClientProvider.getClient())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(getBaseUrl())
                .build()
                .create(ApiService.class);

        // 上传服务
        uploadService = new Retrofit.Builder()
                .client(HttpClientProvider.getUploadClient())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(getBaseUrl())
                .build()
                .create(UploadService.class);
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two
     * threads that both saw null from each building its own pair of services.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public boolean isBetaEnabled() {
        return false;
    }

    /**
     * isBetaEnabled always returns false, so without the system property alchemy.api.baseUrl this
     * yields the release URL. The property (e.g. "http://127.0.0.1:8080/") points the app at a
     * server on this machine. HttpClientProvider repeats both URL literals in its host check, so
     * change them together.
     */
    public String getBaseUrl() {
        return System.getProperty("alchemy.api.baseUrl",
                isBetaEnabled() ? "https://beta.api.newsapp.example/" : "https://api.newsapp.example/");
    }

    public ApiService getApiService() {
        return apiService;
    }

    public UploadService getUploadService() {
        return uploadService;
    }

    /**
     * 用户数据响应处理
     */
    @NonNull
    public static Action1<UserResponse> userResponseHandler() {
        return response -> {
            if (response == null) {
                return;
            }
            User user = response.getUser();
            // A missing user, or an account state of 0, stops here, so nothing is written to
            // UserSession and no token is stored.
            if (user == null || user.getAccountState() == 0) {
                // 账号异常
                return;
            }
            UserSession.setUser(user);
            // By this point the user is already saved; a null token leaves the stored token as it
            // was and skips both background tasks below.
            if (response.getToken() == null) {
                return;
            }
            UserSession.setToken(response.getToken());

            // 上传pushId
            ThreadUtils.runInBackground(PushManager::uploadPushId);
            // Both tasks are queued only after the token is stored, so any request they send
            // through HttpClientProvider's interceptor can already carry it as a query parameter.
            ThreadUtils.runInBackground(() -> SwitchManager.getInstance().fetchSwitches());
        };
    }
}
