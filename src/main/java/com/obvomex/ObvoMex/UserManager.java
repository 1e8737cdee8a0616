package com.obvomex.ObvoMex;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvomex.ObvoMex.api.model.response.MainUser;

import java.util.UUID;

/**
 * Keeps the signed-in user for the services that act for it, and this install's device id.
 */
public class UserManager {
    private static final String PREF_NAME = "user_manager";
    private static final String KEY_UDID = "udid";

    private final SharedPreferences prefs;
    private MainUser user;

    public UserManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public MainUser getUser() {
        if (user == null) user = AppSession.getInstance().getMainUser();
        return user;
    }

    public void setUser(MainUser user) {
        this.user = user;
    }

    /**
     * Stores the user as changed in memory (ignored users, flags) as the session's main user.
     */
    public void save() {
        if (user != null) AppSession.getInstance().setMainUser(user);
    }

    /**
     * A random id made once per install and kept.
     */
    public String getUDID() {
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }

    // splash
    private static final String KEY_FACEBOOK_CONNECTED = "facebook_connected";

    public void setFacebookConnected(boolean connected) {
        prefs.edit().putBoolean(KEY_FACEBOOK_CONNECTED, connected).apply();
    }

    /** The user's profile as the analytics know it: identity, contact and profile fields. */
    public static java.util.HashMap<String, Object> getUserProfileProperty(MainUser user) {
        java.util.HashMap<String, Object> profile = new java.util.HashMap<>();
        if (user == null) return profile;
        profile.put("Identity", user.getId());
        profile.put("Name", ((user.getFirstName() == null ? "" : user.getFirstName()) + " " + (user.getLastName() == null ? "" : user.getLastName())).trim());
        profile.put("Username", user.getUsername());
        if (user.getEmail() != null) profile.put("Email", user.getEmail());
        if (user.getGender() != null) profile.put("Gender", user.getGender());
        if (user.getLocation() != null) profile.put("Location", user.getLocation());
        if (user.getBirthDate() != null) profile.put("DOB", user.getBirthDate());
        return profile;
    }

    // profile
    private static final String KEY_NOTIFICATIONS_LAST_SYNC = "notifications_last_sync";

    /**
     * When the user's notifications were last fetched (epoch milliseconds); 0 fetches them all
     * again.
     */
    public void setNotificationsLastSyncDate(long time) {
        prefs.edit().putLong(KEY_NOTIFICATIONS_LAST_SYNC, time).apply();
    }
}
