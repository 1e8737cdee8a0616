/*
 * Holds one user's identity, names, avatar URLs, verification flags, tag and feed-topic navigation
 * settings and badge. fromGuestUser builds it from the server's GuestUser, and toBundle and
 * formBundle carry it through an Android Bundle by way of ConversionHelper, so a bundle made by
 * toBundle reads back with formBundle. The display helpers work the name, avatar, verified state
 * and label out of the stored fields, each with a fallback. Several setters are package-private,
 * so only code in this package can change the image, tag, label, icon and navigation fields.
 */
package com.obvomex.ObvoMex.dao;

import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.SimpleSwagContent;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A user as the local store keeps them: the author or recipient of a stored message, or the
 * signed-in user (DataContext.getLocalUser).
 */
public class User {
    private String objectId;
    private String username;
    private String first_name;
    private String last_name;
    private String userImage;
    private String userImageThumb;
    /**
     * "true" or "1" (any case) for a verified account, as the server sends it.
     */
    private String isVerified;
    /**
     * Kept as the server's string, like isVerified; fromGuestUser puts "false" in place of null.
     */
    private String is_validated;
    private boolean tagged;
    private String verified_user_label;
    private String verified_user_icon;
    private boolean navigateToFeedTopic;
    private int navigationFeedTopicId;
    private Badge badge;

    /**
     * The user copied from the server's model; null for null. A missing verified or validated
     * flag becomes "false".
     */
    public static User fromGuestUser(GuestUser guestUser) {
        if (guestUser == null) return null;
        User user = new User();
        user.objectId = guestUser.getId();
        user.username = guestUser.getUsername();
        user.first_name = guestUser.getFirstName();
        user.last_name = guestUser.getLastName();
        user.userImage = guestUser.getImgUrl();
        user.userImageThumb = guestUser.getThumbImgUrl();
        user.isVerified = guestUser.getVerified() == null ? "false" : guestUser.getVerified();
        user.is_validated = guestUser.getIsValidated() == null ? "false" : guestUser.getIsValidated();
        user.tagged = guestUser.isTaggedUser();
        user.verified_user_label = guestUser.getVerified_user_label();
        user.verified_user_icon = guestUser.getVerified_user_icon();
        user.navigateToFeedTopic = guestUser.isNavigateToFeedTopic();
        user.navigationFeedTopicId = guestUser.getNavigationFeedTopicId();
        // The badge is cut down to id, sku and thumbnail URL. When the server sends none the field
        // stays null, so callers of getBadge must allow for null.
        SimpleSwagContent badge = guestUser.getBadge();
        if (badge != null) {
            user.badge = new Badge(badge.getId(), badge.getSku(), badge.getImageThumbUrl());
        }
        return user;
    }

    /**
     * The user a toBundle bundle carries; null when the bundle holds something else.
     */
    public static User formBundle(Bundle bundle) {
        Object object = ConversionHelper.objectFromBundle(bundle);
        // instanceof is false for null and for any other type, so a bundle holding something else
        // gives null instead of throwing a ClassCastException.
        return object instanceof User ? (User) object : null;
    }

    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }

    /**
     * First and last name; the username when both are blank.
     */
    public String getDisplayName() {
        // Each null part becomes "" before the join, and trim drops the lone space. For example,
        // first "Ana" and last null give "Ana " and then "Ana". With both null the result is " ",
        // trimmed to "", so the username is returned, and it may itself be null.
        String name = ((first_name == null ? "" : first_name) + " " + (last_name == null ? "" : last_name)).trim();
        return name.isEmpty() ? username : name;
    }

    /**
     * The thumbnail avatar, else the full-size one.
     */
    public String getPhotoThumbUrl() {
        // The full-size URL is returned whenever the thumbnail is blank by StringUtils.isBlank,
        // even if the full-size URL is null too.
        return StringUtils.isBlank(userImageThumb) ? userImage : userImageThumb;
    }

    public boolean isVarifieduser() {
        // Calling the methods on the literals makes a null flag read as false. "TRUE" or "True"
        // count as verified, but "1" must match exactly, and any other value, such as "yes", is
        // false.
        return "true".equalsIgnoreCase(isVerified) || "1".equals(isVerified);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getUserImage() {
        return userImage;
    }

    /**
     * Package-private, like the other setters for the image, tag, label, icon and navigation
     * fields.
     */
    void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserImageThumb() {
        return userImageThumb;
    }

    void setUserImageThumb(String userImageThumb) {
        this.userImageThumb = userImageThumb;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public String getIs_validated() {
        return is_validated;
    }

    public void setIs_validated(String is_validated) {
        this.is_validated = is_validated;
    }

    public boolean getTagged() {
        return tagged;
    }

    void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public String getVerified_user_label() {
        return verified_user_label;
    }

    void setVerified_user_label(String verified_user_label) {
        this.verified_user_label = verified_user_label;
    }

    public String getVerified_user_icon() {
        return verified_user_icon;
    }

    void setVerified_user_icon(String verified_user_icon) {
        this.verified_user_icon = verified_user_icon;
    }

    public boolean isNavigateToFeedTopic() {
        return navigateToFeedTopic;
    }

    void setNavigateToFeedTopic(boolean navigateToFeedTopic) {
        this.navigateToFeedTopic = navigateToFeedTopic;
    }

    public int getNavigationFeedTopicId() {
        return navigationFeedTopicId;
    }

    void setNavigationFeedTopicId(int navigationFeedTopicId) {
        this.navigationFeedTopicId = navigationFeedTopicId;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    // forum

    /**
     * The label verified users carry, or the app's own when the community sets none.
     */
    public String getVerified_user_label(android.content.Context context) {
        String label = getVerified_user_label();
        // A blank label falls back to the text_verified_user string resource, so context must be
        // non-null only when the community label is blank.
        return StringUtils.isBlank(label) ? context.getString(com.obvomex.ObvoMex.R.string.text_verified_user) : label;
    }
}
