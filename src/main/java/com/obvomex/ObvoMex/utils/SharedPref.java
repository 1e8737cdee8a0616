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

    // music: the genres the album lists show, the card kept while the user unlocks it
    private static final String KEY_SELECTED_GENRE = "aap_selected_genre";
    private static final String KEY_SAVED_NEWS_FEED_ITEM = "saved_news_feed_item";

    /** The ids of the genres the user picked for the album lists, or null before any pick. */
    public Set<String> getSelectedGenre() {
        Set<String> ids = prefs.getStringSet(KEY_SELECTED_GENRE, null);
        return ids == null ? null : new HashSet<>(ids);
    }

    public void setSelectedGenre(Set<String> genreIds) {
        if (genreIds == null) {
            prefs.edit().remove(KEY_SELECTED_GENRE).apply();
        } else {
            prefs.edit().putStringSet(KEY_SELECTED_GENRE, new HashSet<>(genreIds)).apply();
        }
    }

    /** Forgets the card kept to be opened once the user has unlocked it. */
    public void removeSavedNewsFeedItem() {
        prefs.edit().remove(KEY_SAVED_NEWS_FEED_ITEM).apply();
    }

    // splash: sign-in state flags, the launch popup, the OpenID token and the main feed's theme
    private static final String KEY_PROFILE_UPDATED = "profile_updated";

    private static final String KEY_REFERRAL_PROGRAM_LAUNCHED = "referral_program_launched";

    private static final String KEY_FROM_LOGIN = "from_login";

    private static final String KEY_ONE_TIME_ALERT = "one_time_alert_shown";

    private static final String KEY_OPENID_ACCESS_TOKEN = "openid_access_token";

    private static final String KEY_MAIN_THEME_INFO = "main_theme_info";

    public void setProfileUpdate(boolean updated) {
        prefs.edit().putBoolean(KEY_PROFILE_UPDATED, updated).apply();
    }

    public void setReferrralProgramLaunched(boolean launched) {
        prefs.edit().putBoolean(KEY_REFERRAL_PROGRAM_LAUNCHED, launched).apply();
    }

    public void setFromLogin(boolean fromLogin) {
        prefs.edit().putBoolean(KEY_FROM_LOGIN, fromLogin).apply();
    }

    /** The client's launch popup was shown on this install. */
    public boolean getOneTimeAlert() {
        return prefs.getBoolean(KEY_ONE_TIME_ALERT, false);
    }

    public void setOneTimeAlert(boolean shown) {
        prefs.edit().putBoolean(KEY_ONE_TIME_ALERT, shown).apply();
    }

    /** The access token of the last OpenID sign-in, or null. */
    public String getOpenIdAccessToken() {
        return prefs.getString(KEY_OPENID_ACCESS_TOKEN, null);
    }

    public void setKeyOpenidAccessToken(String token) {
        prefs.edit().putString(KEY_OPENID_ACCESS_TOKEN, token).apply();
    }

    /** The main feed topic's theme (header colour), as last loaded; null before. */
    public com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds getMainThemeInfoObject() {
        String json = prefs.getString(KEY_MAIN_THEME_INFO, null);
        return json == null ? null : ConversionHelper.objectFromJson(json, com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds.class);
    }

    /**
     * Forgets when a video reward was last given (the key the video reward time is kept under),
     * so the next signed-in user may earn one at once.
     */
    public void removeTimeofVedioReward() {
        prefs.edit().remove("video_reward_time").apply();
    }

    // misc: visit-mobile favourites, the signed-in user's token for pages the app opens
    private static final String KEY_VISIT_MOBILE_FAVOURITES = "visit_mobile_favourites";

    /** The ids of the points of interest the user marked as favourites. */
    public Set<String> getFavourites() {
        return new HashSet<>(prefs.getStringSet(KEY_VISIT_MOBILE_FAVOURITES, new HashSet<String>()));
    }

    public void addFavourite(String entryId) {
        Set<String> favourites = getFavourites();
        favourites.add(entryId);
        prefs.edit().putStringSet(KEY_VISIT_MOBILE_FAVOURITES, favourites).apply();
    }

    public void removeFavourite(String entryId) {
        Set<String> favourites = getFavourites();
        favourites.remove(entryId);
        prefs.edit().putStringSet(KEY_VISIT_MOBILE_FAVOURITES, favourites).apply();
    }

    /** The access token of the signed-in user (or guest), or null when nobody is signed in. */
    public String getAccessToken() {
        com.obvomex.ObvoMex.api.model.response.MainUser user = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        return user == null ? null : user.getAccess_token();
    }

    // home: group picks, the CTA shortcuts, the main theme, and the daily ad counters of the card lists
    private static final String KEY_CTA_BUTTONS = "cta_button_list";
    private static final String KEY_AD_COUNT_DATE = "ad_count_date";
    private static final String KEY_ARTICLE_COUNT = "ad_article_count";
    private static final String KEY_PRODUCT_COUNT = "ad_product_count";
    private static final String KEY_VIDEO_REWARD_TIME = "video_reward_time";

    /**
     * Adds a group id to the selected groups (the forum's when isForum, else the feed's). The list
     * keeps each id between underscores ("_4__12_"), so "_4_" never matches 14.
     */
    public void addGroup(String id, boolean isForum) {
        String groups = getGroupList(isForum);
        if (id == null || groups.contains("_" + id + "_")) return;
        prefs.edit().putString(groupKey(isForum), groups + "_" + id + "_").apply();
    }

    /** The CTA shortcuts last loaded (the drawer shows them before the server answers). */
    public void saveCTAButtonListObject(java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean> buttons) {
        if (buttons == null) {
            prefs.edit().remove(KEY_CTA_BUTTONS).apply();
            return;
        }
        prefs.edit().putString(KEY_CTA_BUTTONS, ConversionHelper.objectToJson(new java.util.ArrayList<>(buttons))).apply();
    }

    /** The saved CTA shortcuts, or null when none were saved. */
    public com.obvomex.ObvoMex.api.model.response.ResponseList<com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean> getCTAButtonListObject() {
        String json = prefs.getString(KEY_CTA_BUTTONS, null);
        if (json == null) return null;
        java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean> saved = ConversionHelper.objectFromJson(json,
                new com.google.gson.reflect.TypeToken<java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean>>() {
                }.getType());
        com.obvomex.ObvoMex.api.model.response.ResponseList<com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean> list = new com.obvomex.ObvoMex.api.model.response.ResponseList<>();
        if (saved != null) list.addAll(saved);
        return list;
    }

    /** Keeps the main feed's theme (getMainThemeInfoObject gives it back). */
    public void saveMainThemeInfoObject(com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds theme) {
        prefs.edit().putString(KEY_MAIN_THEME_INFO, theme == null ? null : ConversionHelper.objectToJson(theme)).apply();
    }

    /** The day (yyyy-MM-dd) the article and product counters below belong to. */
    public String getCurrentDate() {
        return prefs.getString(KEY_AD_COUNT_DATE, null);
    }

    public void setCurrentDate(String date) {
        prefs.edit().putString(KEY_AD_COUNT_DATE, date).apply();
    }

    /** Articles opened today (an interstitial ad shows on the first two). */
    public int getArticleCount() {
        return prefs.getInt(KEY_ARTICLE_COUNT, 0);
    }

    public void setArticleCount(int count) {
        prefs.edit().putInt(KEY_ARTICLE_COUNT, count).apply();
    }

    /** Products opened today (an interstitial ad shows on the first two). */
    public int getProductCount() {
        return prefs.getInt(KEY_PRODUCT_COUNT, 0);
    }

    public void setProductCount(int count) {
        prefs.edit().putInt(KEY_PRODUCT_COUNT, count).apply();
    }

    /** When (ms) the last rewarded video ad was shown; 0 before any. */
    public long getTimeofVedioReward() {
        return prefs.getLong(KEY_VIDEO_REWARD_TIME, 0L);
    }

    public void saveTimeofVedioReward(long time) {
        prefs.edit().putLong(KEY_VIDEO_REWARD_TIME, time).apply();
    }

    // feed: saved colours, the group filters
    /**
     * A colour saved under the key ("#RRGGBB"), else the default; a value that is not a colour
     * gives the default too.
     */
    public int getColor(String key, String defaultColor) {
        String value = prefs.getString(key, null);
        if (value != null) {
            try {
                return android.graphics.Color.parseColor(value);
            } catch (IllegalArgumentException ignored) {
                // not a colour: the default below
            }
        }
        return android.graphics.Color.parseColor(defaultColor);
    }

    /**
     * Replaces the selected groups (the forum's when isForum, else the feed's) with a whole list in
     * the stored form ("_4__12_"), e.g. the selection as it was when the group drawer opened; null
     * clears it.
     */
    public void addGroupList(String groups, boolean isForum) {
        if (groups == null) {
            clearGroupList(isForum);
        } else {
            prefs.edit().putString(groupKey(isForum), groups).apply();
        }
    }

    /** Takes a group id out of the selected groups (the forum's when isForum, else the feed's). */
    public void removeItemIfExist(String id, boolean isForum) {
        String groups = getGroupList(isForum);
        if (id == null || !groups.contains("_" + id + "_")) return;
        prefs.edit().putString(groupKey(isForum), groups.replace("_" + id + "_", "")).apply();
    }

    // feed: the activity item's badge and the feed topics' drawer
    private static final String KEY_UNREAD_NOTIFICATION_COUNT = "unread_notification_count";
    private static final String KEY_FEATURED_FEEDS = "featured_feeds";
    private static final String KEY_FEATURED_FEEDS_MAIN = "featured_feeds_main";

    /** The last unread notification count the server gave, for the badge until it answers again. */
    public int getUnreadNotificationCount() {
        return prefs.getInt(KEY_UNREAD_NOTIFICATION_COUNT, 0);
    }

    public void setUnreadNotificationCount(int count) {
        prefs.edit().putInt(KEY_UNREAD_NOTIFICATION_COUNT, count).apply();
    }

    /** The feed topics last loaded, as JSON. */
    public void saveFeaturedFeedObject(java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds> feeds) {
        prefs.edit().putString(KEY_FEATURED_FEEDS, new com.google.gson.Gson().toJson(feeds)).apply();
    }

    /** The feed topics' answer last loaded (with its drawer and box settings), as JSON. */
    public void saveFeaturedFeedMainObject(com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain main) {
        prefs.edit().putString(KEY_FEATURED_FEEDS_MAIN, new com.google.gson.Gson().toJson(main)).apply();
    }

    private static final String KEY_FAVOURITES_OWNER = "visit_mobile_favourites_owner";

    /** The favourites kept here are the given user's: another user's are dropped. */
    public void keepFavouritesOf(String userId) {
        String owner = prefs.getString(KEY_FAVOURITES_OWNER, null);
        if (userId == null || userId.equals(owner)) return;
        prefs.edit().remove(KEY_VISIT_MOBILE_FAVOURITES).putString(KEY_FAVOURITES_OWNER, userId).apply();
    }

    // live
    /** A string the app keeps under this key, or defaultValue. */
    public String getValueByKey(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
