package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The signed-in user (or the guest the app signed in), as the server returns it on sign-in and
 * from the user call.
 */
public class MainUser extends GuestUser {

    public static final APIParsingModule<MainUser> PARSER = new APIParsingModule<MainUser>() {
        @Override
        public MainUser parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, MainUser.class);
        }
    };

    private String access_token;
    private String email;
    private boolean is_guest;
    private String guest_uuid;
    @SerializedName("is_blocked")
    private boolean blocked;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getEmail() {
        return email;
    }

    public boolean isGuest() {
        return is_guest;
    }

    public String getGuest_uuid() {
        return guest_uuid;
    }

    public boolean isBlocked() {
        return blocked;
    }

    // feed: topics, level, VIP and unlocked content
    private List<String> selected_feed_topics;
    private String level;
    private boolean is_obvomex_vip;
    private boolean in_trial;
    private List<VipLevels> vip_levels;
    private List<String> unlocked_content;

    public List<String> getSelectedFeedTopics() {
        return selected_feed_topics;
    }

    public void setSelectedFeedTopics(List<String> selectedFeedTopics) {
        this.selected_feed_topics = selectedFeedTopics;
    }

    /** The user's supporter level, e.g. "bronze". */
    public String getLevel() {
        return level;
    }

    public boolean isObvoMexVip() {
        return is_obvomex_vip;
    }

    /** VIP, and for content locked for trial users, not in a trial. */
    public boolean isObvoMexVip(boolean lockedForTrialUser) {
        return is_obvomex_vip && !(lockedForTrialUser && in_trial);
    }

    public boolean isUserInTrial() {
        return in_trial;
    }

    public List<VipLevels> getUserVip_levels() {
        return vip_levels;
    }

    /** True when the user unlocked the content (by id, or by name for named content) with coins. */
    public boolean hasUnlockedContent(String contentId, String name) {
        return unlocked_content != null && (unlocked_content.contains(contentId) || (name != null && unlocked_content.contains(name)));
    }

    // feed: cart badge
    private int cart_count;

    public int getCart_count() {
        return cart_count;
    }

    public void setCart_count(int cart_count) {
        this.cart_count = cart_count;
    }

    // schedule
    /** The user bought or unlocked the content or product with this id. */
    public boolean hasUnlockedContent(String contentId) {
        return unlocked_content != null && contentId != null && unlocked_content.contains(contentId);
    }
}
