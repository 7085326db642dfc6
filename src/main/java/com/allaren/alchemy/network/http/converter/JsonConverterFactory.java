/*
 * Retrofit converter factory that returns the JSON converters for every type, without looking at
 * annotations. Request bodies go to JsonRequestBodyConverter, and response bodies go to
 * JsonResponseBodyConverter, which is given the target type. String conversion is left to the base
 * factory.
 */
package com.allaren.alchemy.network.http.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                 Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestBodyConverter<>();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                  Annotation[] annotations, Retrofit retrofit) {
        // The type decides whether the converter returns raw text, a StringResponse or a parsed
        // object.
        return new JsonResponseBodyConverter<>(type);
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return super.stringConverter(type, annotations, retrofit);
    }

}
