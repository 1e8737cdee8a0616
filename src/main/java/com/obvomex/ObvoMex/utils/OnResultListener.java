package com.obvomex.ObvoMex.utils;

/**
 * Receives the result of an asynchronous call on the main thread.
 */
public interface OnResultListener<T> {
    void onResult(T result);
}
