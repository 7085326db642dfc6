package com.allaren.alchemy.network.api;

import android.text.TextUtils;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

import com.allaren.alchemy.App;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.base.util.IoUtils;
import com.allaren.base.util.common.HttpInterceptor;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 客户端创建
 */

class HttpClientProvider {

    private static OkHttpClient client;
    private static OkHttpClient uploadClient;

    /**
     * Built once under the class lock, and later calls return the same client. It passes 180
     * seconds to the write and read timeouts, where getClient passes 20.
     */
    public synchronized static OkHttpClient getUploadClient() {
        if (uploadClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.writeTimeout(180L, TimeUnit.SECONDS);
            builder.readTimeout(180L, TimeUnit.SECONDS);

            configureClient(builder);

            uploadClient = builder.build();
        }
        return uploadClient;
    }

    private static void configureClient(OkHttpClient.Builder builder) {
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.followSslRedirects(true);
        builder.followRedirects(true);
        ArrayList<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);

        // 连接池（空闲保持 50 个，60 秒释放）
        builder.connectionPool(new ConnectionPool(50, 60L, TimeUnit.SECONDS));

        builder.addInterceptor(chain -> {
            // 请求拦截器
            Request request = chain.request();

            HttpUrl url = request.url();
            String host = url.host();

            // The host is tested as a substring of each base URL literal and of the base URL in use
            // (the alchemy.api.baseUrl setting), so the host from any environment matches. Requests
            // to any other host pass through unchanged.
            if ("https://api.newsapp.example/".contains(host)
                    || "https://beta.api.newsapp.example/".contains(host)
                    || ApiClient.getInstance().getBaseUrl().contains(host)) { // 是否是请求API中的地址

                // The extra parameters go into the URL query, not the form body, so they are added
                // even to requests that have no fields.
                HttpUrl.Builder urlBuilder = url.newBuilder();

                // 添加自定义参数
                urlBuilder.addQueryParameter("version", IoUtils.getVersionName(App.appContext));
                urlBuilder.addQueryParameter("appKey", "YOUR_APP_KEY");

                String token = UserSession.getToken();
                // The token is appended only for a logged-in session with a non-empty token.
                // Otherwise the request carries only version and appKey.
                if (UserSession.isLoggedIn()
                        && !TextUtils.isEmpty(token)) {
                    urlBuilder.addQueryParameter("token", token);
                }

                url = urlBuilder.build();

                request = request.newBuilder()
                        .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .header("Connection", "keep-alive")
                        .url(url)
                        .build();
            }
            return chain.proceed(request);
        });

        builder.addInterceptor(new HttpInterceptor());
    }

    /**
     * Built once under the class lock, like the upload client, and with the same shared
     * configuration.
     */
    public synchronized static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.writeTimeout(20L, TimeUnit.SECONDS);
            builder.readTimeout(20L, TimeUnit.SECONDS);

            configureClient(builder);

            client = builder.build();
        }
        return client;
    }
}
