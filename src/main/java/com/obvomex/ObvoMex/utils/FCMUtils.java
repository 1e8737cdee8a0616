package com.obvomex.ObvoMex.utils;

import android.content.Context;

/**
 * The push-notification (FCM) token of this install, as the messaging service last handed it over;
 * the sign-in calls send it so the server can reach the device.
 */
public class FCMUtils {
    private static final String PREF_NAME = "fcm_prefs";
    private static final String KEY_TOKEN = "notification_token";

    /** The saved token, or null while the messaging service has given none. */
    public static String getNotificationToken(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }

    /** Called when the messaging service issues a (new) token. */
    public static void setNotificationToken(Context context, String token) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }
}
