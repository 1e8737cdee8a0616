package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user app flags and free key/value settings (e.g. the Facebook id, the password rule state).
 */
public class ObvomexPrefs {
    private static final String PREF_NAME = "obvomex_app_prefs";
    private static final String KEY_PASSWORD_STRONG = "is_user_password_strong";

    private final SharedPreferences prefs;

    private ObvomexPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static ObvomexPrefs getAppPrefs(Context context) {
        return new ObvomexPrefs(context);
    }

    /** Whether the signed-in user's password meets the strong-password rule (true until checked). */
    public boolean isUserPasswordStrong() {
        return prefs.getBoolean(KEY_PASSWORD_STRONG, true);
    }

    public void setIsUserPasswordStrong(boolean strong) {
        prefs.edit().putBoolean(KEY_PASSWORD_STRONG, strong).apply();
    }

    public String getValueByKey(String key) {
        return prefs.getString(key, null);
    }

    public void setValueByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // splash
    public String getValueByKey(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
