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

    // home: the card a push asked to open, reward redemptions and poll choices per user, the outside search flag
    private static final String KEY_CARD_ID_FROM_PUSH = "card_id_from_clevertap";
    private static final String KEY_FROM_OUTSIDE_SEARCH = "is_from_outside_search";

    /** The card a CleverTap push asked to open; the home screen opens it once, then removes it. */
    public String getCardIDgetfromClevertappn() {
        return prefs.getString(KEY_CARD_ID_FROM_PUSH, null);
    }

    public void setCardIDgetfromClevertappn(String cardId) {
        prefs.edit().putString(KEY_CARD_ID_FROM_PUSH, cardId).apply();
    }

    public void removeCardIDgetfromClevertappn() {
        prefs.edit().remove(KEY_CARD_ID_FROM_PUSH).apply();
    }

    /** How many times the user redeemed the reward card's content. */
    public int getNoOfRedumptionPerUserPerRewardCard(String userId, String contentId) {
        return prefs.getInt(redemptionKey(userId, contentId), 0);
    }

    /** Counts one more redemption of the reward by the user. */
    public void setNoOfRedumptionPerUserPerRewardCard(String userId, String contentId) {
        String key = redemptionKey(userId, contentId);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    private static String redemptionKey(String userId, String contentId) {
        return "reward_redemptions_" + userId + "_" + contentId;
    }

    /** The option the user chose on a poll (its content id), kept after the vote is counted. */
    public void setChoosenPollOptionId(String userId, String optionId, long pollContentId) {
        prefs.edit().putString("poll_choice_" + userId + "_" + pollContentId, optionId).apply();
    }

    /** A search was started outside the feed (home screen): the feed opens with the query typed in. */
    public boolean isFromOutsideSearch() {
        return prefs.getBoolean(KEY_FROM_OUTSIDE_SEARCH, false);
    }

    public void setIsFromOutside(boolean fromOutside) {
        prefs.edit().putBoolean(KEY_FROM_OUTSIDE_SEARCH, fromOutside).apply();
    }

    public void removeKeyIsFromOutsideSearch() {
        prefs.edit().remove(KEY_FROM_OUTSIDE_SEARCH).apply();
    }
}
