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

    // profile
    /**
     * "maria" gives "Maria"; null and "" are given back.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * An amount in short form once it reaches threshold: with threshold 1000000 and 2 decimals,
     * 1250000 gives "1.25M" and 1250 stays "1250"; below the threshold whole amounts lose their
     * decimals ("35") and others keep them ("12.5").
     */
    public static String formatRelativeNumber(double value, long threshold, int decimals) {
        java.text.DecimalFormat format = new java.text.DecimalFormat();
        format.setMaximumFractionDigits(decimals);
        format.setGroupingUsed(false);
        format.setDecimalFormatSymbols(java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        double abs = Math.abs(value);
        if (abs >= threshold) {
            if (abs >= 1000000000d) return format.format(value / 1000000000d) + "B";
            if (abs >= 1000000d) return format.format(value / 1000000d) + "M";
            return format.format(value / 1000d) + "K";
        }
        return format.format(value);
    }
}
