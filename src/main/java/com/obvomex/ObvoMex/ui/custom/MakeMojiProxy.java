package com.obvomex.ObvoMex.ui.custom;

import android.app.Application;

import com.obvomex.ObvoMex.BuildConfig;

/**
 * Entry to the MakeMoji emoji keyboard. This build's flavour has MakeMoji off
 * (BuildConfig.FLAVOR_mm), so messages are plain text.
 */
public class MakeMojiProxy {
    private static final boolean FLAVOR_ENABLED = !"makemojioff".equals(BuildConfig.FLAVOR_mm);
    private static boolean initialized;

    public static void initialize(Application application, String sdkKey) {
        initialized = FLAVOR_ENABLED && sdkKey != null && !sdkKey.isEmpty();
    }

    public static boolean isEnabled() {
        return initialized;
    }
}
