/*
 * An unchecked exception that carries an API error code and its message.
 */
package com.allaren.alchemy.network.exception;

/**
 * Api错误
 */

public class ApiException extends RuntimeException {

    private final int code;
    private final String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The implicit no-argument super constructor leaves Throwable's own message null, so this
     * returns the stored field instead.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
