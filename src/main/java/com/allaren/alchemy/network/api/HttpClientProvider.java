package com.allaren.alchemy.network.api;

import android.text.TextUtils;

import b.aa;
import b.j;
import b.t;
import b.x;
import b.y;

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

    private static x client;
    private static x uploadClient;

    /**
     * Built once under the class lock, and later calls return the same client. It passes 180
     * seconds to c and b, where getClient passes 20.
     */
    public synchronized static x getUploadClient() {
        if (uploadClient == null) {
            x.a_2 builder = new x.a_2();

            builder.c(180L, TimeUnit.SECONDS);
            builder.b(180L, TimeUnit.SECONDS);

            configureClient(builder);

            uploadClient = builder.a();
        }
        return uploadClient;
    }

    private static void configureClient(x.a_2 builder) {
        builder.a(10L, TimeUnit.SECONDS);
        builder.c(true);
        builder.b(true);
        builder.a(true);
        ArrayList<y> protocols = new ArrayList<>();
        protocols.add(y.HTTP_1_1);
        builder.a(protocols);

        // 连接池（空闲保持 50 个，60 秒释放）
        builder.a(new j(50, 60L, TimeUnit.SECONDS));

        builder.a(chain -> {
            // 请求拦截器
            aa request = chain.a();

            t url = request.a();
            String host = url.f();

            // The host is tested as a substring of each base URL literal, so the host from either
            // environment matches. Requests to any other host pass through unchanged.
            if ("https://api.newsapp.example/".contains(host)
                    || "https://beta.api.newsapp.example/".contains(host)) { // 是否是请求API中的地址

                // The extra parameters go into the URL query, not the form body, so they are added
                // even to requests that have no fields.
                t.a_2 builder1 = url.o();

                // 添加自定义参数
                builder1.a("version", IoUtils.getVersionName(App.appContext));
                builder1.a("appKey", "YOUR_APP_KEY");

                String token = UserSession.getToken();
                // The token is appended only for a logged-in session with a non-empty token.
                // Otherwise the request carries only version and appKey.
                if (UserSession.isLoggedIn()
                        && !TextUtils.isEmpty(token)) {
                    builder1.a("token", token);
                }

                url = builder1.c();

                request = request.e()
                        .b("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .b("Connection", "keep-alive")
                        .a(url)
                        .a();
            }
            return chain.a(request);
        });

        builder.a(new HttpInterceptor());
    }

    /**
     * Built once under the class lock, like the upload client, and with the same shared
     * configuration.
     */
    public synchronized static x getClient() {
        if (client == null) {
            x.a_2 builder = new x.a_2();

            builder.c(20L, TimeUnit.SECONDS);
            builder.b(20L, TimeUnit.SECONDS);

            configureClient(builder);

            client = builder.a();
        }
        return client;
    }
}
