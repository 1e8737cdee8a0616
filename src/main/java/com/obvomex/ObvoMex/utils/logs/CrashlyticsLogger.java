package com.obvomex.ObvoMex.utils.logs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Release logger: forwards error messages to the crash reporter.
 */
public class CrashlyticsLogger {

    public void log(String message) {
        if (message != null) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }
}
