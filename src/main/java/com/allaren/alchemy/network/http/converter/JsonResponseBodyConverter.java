/*
 * Reads the whole response body as UTF-8 text and logs the read time. It returns the text as it is
 * for a String target, wraps it in a StringResponse for that type, or otherwise parses it with
 * fastjson into the target type and logs the parse time.
 */
package com.allaren.alchemy.network.http.converter;

import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.network.model.StringResponse;
import com.allaren.base.util.Logger;

import java.io.IOException;
import java.lang.reflect.Type;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Type type;

    public JsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T t;

        long st = System.currentTimeMillis();
        BufferedSource bs = Okio.buffer(value.source());
        String s = bs.readUtf8();
        // The raw text stays the result when the target type is String.
        t = (T)s;
        bs.close();
        Logger.log("数据读取时间：" + (System.currentTimeMillis() - st));

        st = System.currentTimeMillis();
        // Types are compared by identity, so only the exact String and StringResponse classes skip
        // JSON parsing.
        if (type != String.class) {
            if (type == StringResponse.class) {
                t = (T)(new StringResponse(s));
            } else {
                t = JSON.parseObject(s, type);
                Logger.log("数据解析时间：" + (System.currentTimeMillis() - st));
            }
        }

        return t;
    }
}
