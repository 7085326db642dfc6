/*
 * OkHttp interceptor that times each call from before proceed to its return, then logs the method,
 * URL and status code, or the exception on failure, through Logger.debug.
 */
package com.allaren.base.util.common;

import com.allaren.base.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求日志：方法、地址、响应码与耗时（经 Logger 输出，正式包不输出）
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            // Dividing the nanoTime difference by 1,000,000 gives whole milliseconds; for example,
            // 250,400,000 ns logs as 250ms.
            Logger.debug("%s %s -> %d (%dms)", request.method(), request.url(), response.code(),
                    (System.nanoTime() - start) / 1000000);
            return response;
        } catch (IOException e) {
            Logger.debug("%s %s failed: %s", request.method(), request.url(), e);
            // Rethrown, so the chain still fails exactly as it would without the interceptor.
            throw e;
        }
    }
}
