// The stand-in API server (stubs/server, test code): an answer with a non-200 envelope code.
package com.allaren.alchemy.server;

/**
 * Thrown by an endpoint to answer {code, msg} instead of data. Codes follow what the app handles:
 * 1100 not logged in or stale token, 3305 not registered, other codes of 1000 and more carry a
 * message the app shows.
 */
public class ApiError extends RuntimeException {

    public static final int NOT_LOGGED_IN = 1100;
    public static final int NOT_REGISTERED = 3305;
    public static final int BAD_REQUEST = 1001;
    public static final int WRONG_AUTH_CODE = 1002;
    public static final int WRONG_PASSWORD = 1003;
    public static final int ALREADY_REGISTERED = 1004;
    public static final int PASSWORDS_DIFFER = 1005;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
