/* Stand-in for the Twitter Kit SDK (sign-in, not served): its logger type. */
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String message);
}
