package com.obvomex.ObvoMex.api.exeption;

/**
 * An API call that did not succeed: the HTTP status (or -1 when the server was not reached) and
 * the error text the server sent.
 */
public class RestError {
    public static final int NO_CONNECTION = -1;

    private final int errorCode;
    private final String errorMsg;

    public RestError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMessage() {
        return errorMsg;
    }
}
