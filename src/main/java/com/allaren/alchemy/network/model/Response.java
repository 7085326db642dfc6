package com.allaren.alchemy.network.model;

import android.text.TextUtils;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * The envelope of every API answer: {code, msg (or message), data, apiLose}. Code 200 is success;
 * apiLose marks an API version the server no longer serves (forced update).
 */
@Getter
@Setter
@Accessors(chain = true)
public class Response<T> {

    public static final int CODE_OK = 200;

    private int code;

    private String msg;

    private String message;

    private T data;

    private boolean apiLose;

    public boolean isOk() {
        return code == CODE_OK;
    }

    public boolean apiLose() {
        return apiLose;
    }

    /**
     * The server's message, from msg or else message.
     */
    public String getInfo() {
        return TextUtils.isEmpty(msg) ? message : msg;
    }
}
