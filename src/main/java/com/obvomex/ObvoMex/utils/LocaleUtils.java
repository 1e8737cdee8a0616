/*
 * setLocale records the chosen locale and makes it the JVM default. updateConfiguration then
 * applies it to a copy of the given configuration and pushes that copy into the context's
 * resources. Until a locale is set, it does nothing.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Holds the app's chosen locale and applies it to a resource configuration.
 */
public class LocaleUtils {
    private static Locale sLocale;

    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (sLocale != null) {
            Locale.setDefault(sLocale);
        }
    }

    public static void updateConfiguration(Context context, Configuration configuration) {
        if (sLocale == null) return;
        Configuration config = new Configuration(configuration);
        config.setLocale(sLocale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
