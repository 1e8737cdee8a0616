package com.obvomex.ObvoMex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * JSON and date conversions shared by the models and the session store.
 */
public class ConversionHelper {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String AFFINITY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T objectFromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T objectFromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Server dates are UTC ISO-8601 with milliseconds ("2026-12-17T05:37:12.000Z"); the
     * millisecond part may be left out. Unreadable text gives null.
     */
    public static Date parseAffinityDate(String text) {
        if (text == null) return null;
        for (String pattern : new String[]{AFFINITY_DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
            try {
                return utcFormat(pattern).parse(text);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    public static String formatAffinityDate(Date date) {
        return date == null ? null : utcFormat(AFFINITY_DATE_FORMAT).format(date);
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
