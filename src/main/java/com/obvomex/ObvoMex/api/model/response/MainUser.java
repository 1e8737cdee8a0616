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


    // splash: sign-in, registration and profile completion
    private String bio;
    private String birthdate;
    private String gender;
    private String location;
    private String unconfirmed_email;
    private String new_user;
    private String fb_id;
    private Boolean apple_profile_completed;
    private java.util.List<Community> community_subscriptions;

    public String getBio() {
        return bio;
    }

    /** The birthdate as the server keeps it (yyyy-MM-dd, or an ISO date-time). */
    public String getBirthDate() {
        return birthdate;
    }

    /** "male", "female" or "other"; null when not given. */
    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String firstName) {
        this.first_name = firstName;
    }

    public void setLast_name(String lastName) {
        this.last_name = lastName;
    }

    /** The guest's uuid (or another id) becomes the user's id. */
    public void setUserId(String userId) {
        this._id = userId;
    }

    /** A new address waiting for its confirmation link. */
    public String getUnconfirmed_email() {
        return unconfirmed_email;
    }

    public void setUnconfirmed_email(String unconfirmedEmail) {
        this.unconfirmed_email = unconfirmedEmail;
    }

    /** "true" when this sign-in created the account. */
    public String getNew_user() {
        return new_user;
    }

    public void setIs_obvomex_vip(boolean vip) {
        this.is_obvomex_vip = vip;
    }

    /**
     * An account made by a Facebook sign-in still carries the Facebook id in place of the
     * username, or in its made-up email: the user has to complete the profile.
     */
    public boolean isNotUpdatedProfile(String facebookId) {
        if (facebookId == null || facebookId.isEmpty()) return false;
        return facebookId.equals(username) || (email != null && email.contains(facebookId));
    }

    /** False while an account made by Sign in with Apple still has its made-up username and email. */
    public boolean isAppleProfileCompleted() {
        return apple_profile_completed == null || apple_profile_completed;
    }

    /** The communities the user follows (umbrella app); null when the server sent none. */
    public java.util.List<Community> getCommunitySubscriptions() {
        return community_subscriptions;
    }

    public void setCommunitySubscriptions(java.util.List<Community> communities) {
        this.community_subscriptions = communities;
    }

    public boolean isSubscribed(String communityId) {
        if (community_subscriptions == null || communityId == null) return false;
        for (Community community : community_subscriptions) {
            if (communityId.equals(community.getId())) return true;
        }
        return false;
    }

    /** The user in a bundle (for intents), read back with ConversionHelper.objectFromBundle. */
    public android.os.Bundle toBundle() {
        return com.obvomex.ObvoMex.utils.ConversionHelper.bundleFromObject(this);
    }

    private boolean email_verified;

    /** The user opened the link sent to their email. */
    public boolean isEmailVerified() {
        return email_verified;
    }

    public void setEmailVerified(boolean verified) {
        this.email_verified = verified;
    }

    private java.util.Map<String, String> dynamic_fields;

    /** The community profile fields' values, key to value; null when none were given. */
    public java.util.Map<String, String> getDynamicFields() {
        return dynamic_fields;
    }

    private java.util.List<GroupItem> forum_groups;

    /** The groups the user belongs to (never null). */
    public java.util.List<GroupItem> getForum_groups() {
        if (forum_groups == null) forum_groups = new java.util.ArrayList<>();
        return forum_groups;
    }

    /** Adds a group the user joined (once). */
    public void addForumGroup(GroupItem group) {
        for (GroupItem known : getForum_groups()) {
            if (known.get_id() == group.get_id()) return;
        }
        forum_groups.add(group);
    }
}
