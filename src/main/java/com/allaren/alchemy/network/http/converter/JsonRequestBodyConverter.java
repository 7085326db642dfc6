/*
 * Serialises any request value to JSON text with fastjson and wraps it as a UTF-8 application/json
 * request body.
 */
package com.allaren.alchemy.network.http.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    public JsonRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) {
        // The empty feature array leaves fastjson's default serialisation in place.
        return RequestBody.create(mediaType, JSON.toJSONString(value, new SerializerFeature[0]));
    }
}
