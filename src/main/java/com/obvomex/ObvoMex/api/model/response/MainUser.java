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
