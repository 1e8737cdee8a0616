/*
 * Caches one Typeface per font file name, so each file under font/ is read from assets once;
 * setFont looks the font up through the cache and applies it, ignoring a null view.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts, loaded once from assets/font/.
 */
public class FontManager {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized because every caller shares one HashMap.
     */
    public static synchronized Typeface getTypeFace(Context context, String fontName) {
        Typeface typeface = CACHE.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/" + fontName);
            CACHE.put(fontName, typeface);
        }
        return typeface;
    }

    public static void setFont(Context context, String fontName, TextView textView) {
        if (textView != null) textView.setTypeface(getTypeFace(context, fontName));
    }
}
