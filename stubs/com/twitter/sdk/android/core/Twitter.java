/* Stand-in for the Twitter Kit SDK (sign-in, not served): keeps the configuration it is given. */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.logger != null && config.debug) config.logger.d("Twitter", "initialized");
    }
}
