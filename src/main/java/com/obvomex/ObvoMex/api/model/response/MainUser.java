package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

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
    private boolean in_trial;
    private List<VipLevels> vip_levels;
    private List<String> unlocked_content;

    public List<String> getSelectedFeedTopics() {
        return selected_feed_topics;
    }

    public void setSelectedFeedTopics(List<String> selectedFeedTopics) {
        this.selected_feed_topics = selectedFeedTopics;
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

    // forum
    /**
     * Ids of the users whose posts and messages this user does not want to see.
     */
    private List<String> ignored_users;
    private boolean email_verified;

    public List<String> getIgnoredUsers() {
        if (ignored_users == null) ignored_users = new java.util.ArrayList<>();
        return ignored_users;
    }

    public boolean isEmailVerified() {
        return email_verified;
    }

    // feed: cart badge
    private int cart_count;

    public int getCart_count() {
        return cart_count;
    }

    public void setCart_count(int cart_count) {
        this.cart_count = cart_count;
    }

    // purchase: coins, score, VIP and package state, unlocking content


    private boolean can_access_content;

    private boolean fixed_price_subscription;

    private String package_id;

    private String package_type;

    private int package_rank;

    public double getCoinBalance() {
        return coin_balance;
    }

    public void setCoinBalance(double coinBalance) {
        this.coin_balance = coinBalance;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setIs_obvomex_vip(boolean isObvomexVip) {
        this.is_obvomex_vip = isObvomexVip;
    }

    /**
     * False while a bought fixed-price subscription has not begun.
     */
    public boolean isCan_access_content() {
        return can_access_content;
    }

    public void setCan_access_content(boolean canAccessContent) {
        this.can_access_content = canAccessContent;
    }

    public boolean isFixed_price_subscription() {
        return fixed_price_subscription;
    }

    public void setFixed_price_subscription(boolean fixedPriceSubscription) {
        this.fixed_price_subscription = fixedPriceSubscription;
    }

    /**
     * The package the user subscribes to, or null.
     */
    public String getPackage_id() {
        return package_id;
    }

    /**
     * How the package is paid: "monthly", "annually", "season_pass" or "fixed_price".
     */
    public String getPackage_type() {
        return package_type;
    }

    public int getPackage_rank() {
        return package_rank;
    }

    public boolean hasUnlockedContent(String contentId) {
        return hasUnlockedContent(contentId, null);
    }

    /**
     * Marks the content unlocked in this copy of the user (the server keeps its own record).
     */
    public void addUnlockedContent(String contentId) {
        if (contentId == null) return;
        if (unlocked_content == null) unlocked_content = new java.util.ArrayList<>();
        if (!unlocked_content.contains(contentId)) unlocked_content.add(contentId);
    }

    private String birthdate;

    private String mobile_number;

    private String mobile_country_code;

    private boolean auto_update_location;

    /**
     * The shipping address.
     */
    private String country;

    private String state;

    private String city;

    private String address;

    private String zipcode;

    /**
     * The user's subscription: package, since when, and the profile's subscription controls.
     */
    private String package_name;

    private String inception_date;

    private boolean enable_subscription_age;

    private boolean display_manage_subscription_button;

    /**
     * Values of the community's dynamic profile fields, by field key.
     */
    private Map<String, Object> dynamic_fields;

    public String getBirthDate() {
        return birthdate;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getMobile_country_code() {
        return mobile_country_code;
    }

    public boolean isAuto_update_location() {
        return auto_update_location;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getInception_date() {
        return inception_date;
    }

    public boolean isEnable_subscription_age() {
        return enable_subscription_age;
    }

    public boolean isDisplay_manage_subscription_button() {
        return display_manage_subscription_button;
    }

    public Map<String, Object> getDynamic_fields() {
        if (dynamic_fields == null) dynamic_fields = new LinkedHashMap<>();
        return dynamic_fields;
    }

    public void setAvatar_org(String url) {
        this.avatar_org = url;
    }

    public void setAvatar_thumb(String url) {
        this.avatar_thumb = url;
    }

    public void setBackground(String url) {
        this.background = url;
    }

    // forum: the posts the user has made favourites
    private int favorites_count;

    public int getFavorites_count() {
        return favorites_count;
    }

    public void setFavorites_count(int favoritesCount) {
        this.favorites_count = Math.max(0, favoritesCount);
    }

    // splash: sign-in, registration and profile completion
    private String unconfirmed_email;
    private String new_user;
    private String fb_id;
    private Boolean apple_profile_completed;
    private java.util.List<Community> community_subscriptions;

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


    public void setEmailVerified(boolean verified) {
        this.email_verified = verified;
    }



    /** Adds a group the user joined (once). */
    public void addForumGroup(GroupItem group) {
        for (GroupItem known : getForum_groups()) {
            if (known.get_id() == group.get_id()) return;
        }
        getForum_groups().add(group);
    }

    // home: profile fields the home header and topic screens read, and the cards the user completed
    private String birth_date;
    private String img_full_url;
    private boolean verified_user;
    private List<UserAttempt> user_attempts;

    public String getImgFullUrl() {
        return img_full_url;
    }

    public boolean isVarifieduser() {
        return verified_user;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public List<UserAttempt> getUser_attempts() {
        return user_attempts;
    }

    public void setUser_attempts(List<UserAttempt> user_attempts) {
        this.user_attempts = user_attempts;
    }

    /**
     * Whether the user may take part in the card again: 2 when today's attempts reach the daily
     * cap, 1 when all attempts reach the overall cap, 0 otherwise. A cap of 0 or less is no cap.
     */
    public int hasUserHaveAttempts(String feedId, int dailyCap, int totalCap) {
        if (user_attempts == null || feedId == null) return 0;
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        int total = 0;
        int todayCount = 0;
        for (UserAttempt attempt : user_attempts) {
            if (!feedId.equals(attempt.getFeed_id())) continue;
            total++;
            if (attempt.getAttempted_at() != null && attempt.getAttempted_at().startsWith(today)) todayCount++;
        }
        if (dailyCap > 0 && todayCount >= dailyCap) return 2;
        if (totalCap > 0 && total >= totalCap) return 1;
        return 0;
    }

    /** One completion of a card (poll, quiz, challenge) by the user. */
    public static class UserAttempt {
        private String feed_id;
        private String attempted_at;

        public String getFeed_id() {
            return feed_id;
        }

        public String getAttempted_at() {
            return attempted_at;
        }
    }

    // merch: a buyer may keep the shipping address of an order for the next ones
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
