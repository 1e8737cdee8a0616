package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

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
    private static final String BUNDLE_CLASS = "object_class";
    private static final String BUNDLE_JSON = "object_json";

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
     * A bundle carrying the object: its class name and its JSON, for intents and arguments.
     */
    public static Bundle bundleFromObject(Object object) {
        Bundle bundle = new Bundle();
        if (object != null) {
            bundle.putString(BUNDLE_CLASS, object.getClass().getName());
            bundle.putString(BUNDLE_JSON, objectToJson(object));
        }
        return bundle;
    }

    /**
     * The object a bundleFromObject bundle carries, as its own class; null for a null bundle or
     * one that carries no object (or an unknown class or unreadable JSON).
     */
    public static Object objectFromBundle(Bundle bundle) {
        if (bundle == null) return null;
        String className = bundle.getString(BUNDLE_CLASS);
        String json = bundle.getString(BUNDLE_JSON);
        if (className == null || json == null) return null;
        try {
            return GSON.fromJson(json, Class.forName(className));
        } catch (ClassNotFoundException | JsonParseException e) {
            return null;
        }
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

    // purchase
    /**
     * The number a text holds (the server sends some amounts as strings); blank or unreadable
     * text gives 0.
     */
    public static double stringToDouble(String text) {
        if (text == null || text.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
