package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own preferences: locale, group selections, theme colour and small flags.
 */
public class SharedPref {
    private static final String PREF_NAME = "obvomex_prefs";
    private static final String KEY_LANGUAGE = "locale_language";
    private static final String KEY_COUNTRY = "locale_country";
    private static final String KEY_FORUM_GROUPS = "forum_group_list";
    private static final String KEY_FEED_GROUPS = "feed_group_list";
    private static final String KEY_THEME_COLOR = "saved_theme_color";
    private static final String KEY_API_BASE_URL = "api_base_url";
    private static final String KEY_ADVERTISING_ID = "advertising_id";
    private static final String KEY_READ_NOTIFICATIONS = "read_notifications";

    private static SharedPref instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedPref(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The preferences of the given context's application.
     */
    public static synchronized SharedPref getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPref(appContext);
        }
        return instance;
    }

    public String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, null);
    }

    public String getCountry() {
        return prefs.getString(KEY_COUNTRY, null);
    }

    public void setLocaleLanguage(String language) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply();
    }

    public void setLocaleCountry(String country) {
        prefs.edit().putString(KEY_COUNTRY, country).apply();
    }

    /**
     * The selected group ids, comma separated: the forum's list when isForum, else the feed's.
     */
    public String getGroupList(boolean isForum) {
        return prefs.getString(groupKey(isForum), "");
    }

    public void clearGroupList(boolean isForum) {
        prefs.edit().remove(groupKey(isForum)).apply();
    }

    private static String groupKey(boolean isForum) {
        return isForum ? KEY_FORUM_GROUPS : KEY_FEED_GROUPS;
    }

    public String getSavedThemeColor() {
        return prefs.getString(KEY_THEME_COLOR, null);
    }

    /**
     * Where the API client sends its requests; null means the app's built-in address.
     */
    public String getApiBaseUrl() {
        return prefs.getString(KEY_API_BASE_URL, null);
    }

    public void setApiBaseUrl(String url) {
        prefs.edit().putString(KEY_API_BASE_URL, url).apply();
    }

    public void setAdvertisingId(String id) {
        prefs.edit().putString(KEY_ADVERTISING_ID, id).apply();
    }

    /**
     * Ids of notifications read on this device that the server may not know about yet. A copy:
     * changes are kept only through setReadNotifications.
     */
    public Set<String> getReadNotifications() {
        return new HashSet<>(prefs.getStringSet(KEY_READ_NOTIFICATIONS, new HashSet<String>()));
    }

    public void setReadNotifications(Set<String> ids) {
        prefs.edit().putStringSet(KEY_READ_NOTIFICATIONS, ids == null ? null : new HashSet<>(ids)).apply();
    }

    // forum

    /**
     * Ids of direct messages read from a push notification whose conversations the local store
     * has not marked read yet. A copy: changes are kept only through setReadDirectMessges.
     */
    public Set<String> getReadDirectMessges() {
        return new HashSet<>(prefs.getStringSet("read_direct_messages", new HashSet<String>()));
    }

    public void setReadDirectMessges(Set<String> ids) {
        prefs.edit().putStringSet("read_direct_messages", ids == null ? null : new HashSet<>(ids)).apply();
    }

    /**
     * Set when the user ignored or stopped ignoring someone, so that lists showing their posts
     * reload once.
     */
    public boolean isUserIgnoreActionTaken() {
        return prefs.getBoolean("user_ignore_action", false);
    }

    public void setUserIgnorAction(boolean taken) {
        prefs.edit().putBoolean("user_ignore_action", taken).apply();
    }

    // feed: cookie policy
    private static final String KEY_COOKIE_POLICY_ACCEPTED = "cookie_policy_accepted";

    public boolean isCookiePolicyAccepted() {
        return prefs.getBoolean(KEY_COOKIE_POLICY_ACCEPTED, false);
    }

    public void setCookiePolicyAccepted(boolean accepted) {
        prefs.edit().putBoolean(KEY_COOKIE_POLICY_ACCEPTED, accepted).apply();
    }

    // purchase: the fixed-price subscription state last known, for when the server can't be asked
    public void setIsContentAccessble(boolean accessible) {
        prefs.edit().putBoolean("fixed_price_content_accessible", accessible).apply();
    }

    public boolean isContentAccessble() {
        return prefs.getBoolean("fixed_price_content_accessible", false);
    }

    public void setFixedPriceEnable(boolean fixedPrice) {
        prefs.edit().putBoolean("fixed_price_subscription", fixedPrice).apply();
    }

    public boolean isFixedPriceEnable() {
        return prefs.getBoolean("fixed_price_subscription", false);
    }

    // profile: ignore and gender changes
    private static final String KEY_USER_IGNORE_ACTION = "user_ignore_action";

    private static final String KEY_USER_GENDER_CHANGED = "user_gender_changed";

    /**
     * The user changed their gender: gender-separated content (groups, messages) must reload.
     */
    public void setUserGenderChanged(boolean changed) {
        prefs.edit().putBoolean(KEY_USER_GENDER_CHANGED, changed).apply();
    }

    public boolean isUserGenderChanged() {
        return prefs.getBoolean(KEY_USER_GENDER_CHANGED, false);
    }
}
