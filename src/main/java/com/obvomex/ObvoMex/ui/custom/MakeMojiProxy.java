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

    // forum: text helpers; with MakeMoji off, text passes through as it is

    /**
     * The text with its emoji codes turned into emoji images (plain text with MakeMoji off).
     */
    public static CharSequence fromPlainText(String text) {
        return text == null ? "" : text;
    }

    public static void setText(CharSequence text, android.widget.TextView textView) {
        textView.setText(text);
    }

    /**
     * Takes the emoji images out of the text before end (to edit it as plain text) and returns
     * them, to be put back with addMojiToText; none with MakeMoji off.
     */
    public static java.util.List<Object> removeMakeMojiFromText(android.text.SpannableStringBuilder text, int end) {
        return new java.util.ArrayList<>();
    }

    public static void addMojiToText(android.text.SpannableStringBuilder text, java.util.List<?> mojiSpans) {
    }
}
