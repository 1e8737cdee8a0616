/* Stand-in for the Twitter Kit SDK (sign-in, not served): logs at or above the given level. */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    @Override
    public void d(String tag, String message) {
        if (level <= Log.DEBUG) Log.d(tag, message);
    }
}
