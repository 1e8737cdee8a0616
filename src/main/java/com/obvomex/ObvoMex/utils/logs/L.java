/*
 * Thin wrappers over android.util.Log under one fixed tag, except the two-argument i, which takes
 * its own tag; none forwards to a release logger.
 */
package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

/**
 * Short logging calls under the app's tag.
 */
public class L {
    private static final String TAG = "ObvoMex";

    /**
     * String.valueOf writes a null message as the text "null" instead of passing null on.
     */
    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
