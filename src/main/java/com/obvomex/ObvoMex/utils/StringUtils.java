package com.obvomex.ObvoMex.utils;

/**
 * Small string helpers shared across the app.
 */
public class StringUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
