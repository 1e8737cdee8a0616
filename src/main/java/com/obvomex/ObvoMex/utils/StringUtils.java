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

    // purchase
    /**
     * A count in short form: 950 stays "950", 1250 becomes "1.3K", 2500000 "2.5M"; fractions below
     * a thousand keep one decimal ("12.5").
     */
    public static String formatRelativeNumber(double value) {
        double abs = Math.abs(value);
        String suffix = "";
        if (abs >= 1000000) {
            value /= 1000000;
            suffix = "M";
        } else if (abs >= 1000) {
            value /= 1000;
            suffix = "K";
        }
        double rounded = Math.round(value * 10) / 10.0;
        String text = rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
        return text + suffix;
    }

    public static String formatRelativeNumber(long value) {
        return formatRelativeNumber((double) value);
    }
}
