/*
 * Writes app messages to the system log under one tag; error and exception messages are also
 * handed to the application's release logger when it returns one.
 */
package com.obvomex.ObvoMex.utils.logs;

import android.util.Log;

import com.obvomex.ObvoMex.AppDelegate;

/**
 * App-wide logging. Errors also go to the release logger when one is set.
 */
public class AndroidLogger {
    private static final String TAG = "ObvoMex";

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
        release(message);
    }

    public static void logException(String message) {
        Log.e(TAG, String.valueOf(message));
        release(message);
    }

    /**
     * A null logger means no forwarding; the message has already reached the system log.
     */
    private static void release(String message) {
        CrashlyticsLogger logger = AppDelegate.getInstance().getReleaseLogger();
        if (logger != null) logger.log(message);
    }
}
