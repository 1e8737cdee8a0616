package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;
import android.content.Context;
import android.os.Bundle;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import org.json.JSONArray;

/**
 * A community member as other users see them.
 */
public class GuestUser extends Response {

    public static final APIParsingModule<GuestUser> PARSER = new APIParsingModule<GuestUser>() {
        @Override
        public GuestUser parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, GuestUser.class);
        }
    };

    @SerializedName(value = "_id", alternate = "id")
    protected String _id;
    protected String username;
    protected String first_name;
    protected String last_name;
    /**
     * Full-size and thumbnail avatar URLs.
     */
    protected String avatar_org;
    protected String avatar_thumb;
    /**
     * "true"/"1" for a verified account; the server may send a string or a boolean.
     */
    protected String verified;
    protected String is_validated;
    protected boolean is_tagged;
    protected String verified_user_label;
    protected String verified_user_icon;
    /**
     * The badge the user shows next to their name: a swag from the shop, or null.
     */
    protected SimpleSwagContent badge;
    /**
     * When set, taps on the user open the feed topic navigation_feed_topic_id instead of the
     * profile.
     */
    protected boolean navigate_to_feed_topic;
    protected int navigation_feed_topic_id;

    public String getId() {
        return _id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getImgUrl() {
        return avatar_org;
    }

    public String getThumbImgUrl() {
        return avatar_thumb;
    }

    public String getVerified() {
        return verified;
    }

    public String getIsValidated() {
        return is_validated;
    }

    public boolean isTaggedUser() {
        return is_tagged;
    }

    public String getVerified_user_label() {
        return verified_user_label;
    }

    public String getVerified_user_icon() {
        return verified_user_icon;
    }

    public SimpleSwagContent getBadge() {
        return badge;
    }

    public boolean isNavigateToFeedTopic() {
        return navigate_to_feed_topic;
    }

    public int getNavigationFeedTopicId() {
        return navigation_feed_topic_id;
    }

    // forum

    /**
     * The "users" list of an answer (a group's members), with its paging.
     */
    public static final APIParsingModule<ResponseList<GuestUser>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<GuestUser>>() {
        @Override
        public ResponseList<GuestUser> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseList(jsonObject, error, "users", GuestUser.class);
        }
    };

    // forum

    /**
     * Seen from the signed-in user: whether they follow this user; and whether this user is online.
     */
    protected boolean is_following;
    protected boolean is_online;
    /**
     * The forum groups the user belongs to (the signed-in user's list follows joins and leaves).
     */
    protected java.util.ArrayList<GroupItem> forum_groups;

    /**
     * The user a stored message names (the server's fields the store keeps); null for null.
     */
    public static GuestUser from(com.obvomex.ObvoMex.dao.User user) {
        if (user == null) return null;
        GuestUser guest = new GuestUser();
        guest._id = user.getObjectId();
        guest.username = user.getUsername();
        guest.first_name = user.getFirst_name();
        guest.last_name = user.getLast_name();
        guest.avatar_org = user.getUserImage();
        guest.avatar_thumb = user.getUserImageThumb();
        guest.verified = user.getIsVerified();
        guest.is_validated = user.getIs_validated();
        guest.is_tagged = user.getTagged();
        guest.verified_user_label = user.getVerified_user_label();
        guest.verified_user_icon = user.getVerified_user_icon();
        guest.navigate_to_feed_topic = user.isNavigateToFeedTopic();
        guest.navigation_feed_topic_id = user.getNavigationFeedTopicId();
        return guest;
    }

    /**
     * First and last name, else the username.
     */
    public String getDisplayName() {
        String first = first_name == null ? "" : first_name.trim();
        String last = last_name == null ? "" : last_name.trim();
        String name = (first + " " + last).trim();
        if (name.isEmpty()) return username == null ? "" : username;
        return name;
    }

    public android.os.Bundle toBundle() {
        return com.obvomex.ObvoMex.utils.ConversionHelper.bundleFromObject(this);
    }

    public boolean getIs_following() {
        return is_following;
    }

    public void setIs_following(boolean is_following) {
        this.is_following = is_following;
    }

    public boolean isOnline() {
        return is_online;
    }

    /**
     * "true" or "1" in verified marks an account the community verified.
     */
    public boolean isVarifieduser() {
        return verified != null && (verified.equalsIgnoreCase("true") || verified.equals("1"));
    }

    public boolean isValidatedUser() {
        return is_validated != null && (is_validated.equalsIgnoreCase("true") || is_validated.equals("1"));
    }

    /**
     * The label the community gives verified users, or the app's own when it sets none.
     */
    public String getVerified_user_label(android.content.Context context) {
        if (verified_user_label != null && !verified_user_label.trim().isEmpty()) return verified_user_label;
        return context.getString(com.obvomex.ObvoMex.R.string.text_verified_user);
    }

    public java.util.ArrayList<GroupItem> getForum_groups() {
        if (forum_groups == null) forum_groups = new java.util.ArrayList<>();
        return forum_groups;
    }

    /**
     * How the signed-in user and this user follow each other.
     */
    public enum FriendStatus {
        FriendStatusNone, FriendStatusIFollow, FriendStatusTheyFollow, FriendStatusFriends
    }

    protected String bio;

    protected String location;

    protected String gender;

    /**
     * The supporter level ("bronze", "silver", "gold", "platinum" or a community's own) and the
     * text shown for it.
     */
    protected String level;

    protected String display_level;

    protected double score;

    protected double coin_balance;

    protected int followers_count;

    protected int following_count;

    /**
     * The profile's background (cover) image URL.
     */
    protected String background;

    protected boolean is_obvomex_vip;

    protected boolean is_follower;

    protected boolean is_friend;

    /**
     * Set by the screens once they know better than the server's flags (after a follow tap).
     */
    protected FriendStatus friend_status;

    protected PublicMessage last_public_message;

    public String get_id() {
        return _id;
    }

    public String getBio() {
        return bio;
    }

    public String getLocation() {
        return location;
    }

    public String getGender() {
        return gender;
    }

    public String getLevel() {
        return level;
    }

    public String getDisplayLevel() {
        return display_level;
    }

    public double getScore() {
        return score;
    }

    public double getCoinBalance() {
        return coin_balance;
    }

    public int getFollowersCount() {
        return followers_count;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public String getImgFullUrl() {
        return background;
    }

    public boolean isObvoMexVip() {
        return is_obvomex_vip;
    }

    public boolean getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    /**
     * The status a screen set, else the one the server's flags give.
     */
    public FriendStatus getFriendStatus() {
        if (friend_status != null) return friend_status;
        if (is_friend || (is_following && is_follower)) return FriendStatus.FriendStatusFriends;
        if (is_following) return FriendStatus.FriendStatusIFollow;
        if (is_follower) return FriendStatus.FriendStatusTheyFollow;
        return FriendStatus.FriendStatusNone;
    }

    public void setFriendStatus(FriendStatus friendStatus) {
        this.friend_status = friendStatus;
    }

    public PublicMessage getLastPublicMessage() {
        return last_public_message;
    }

    /**
     * The last message the user wrote in a public group, with that group.
     */
    public static class PublicMessage {
        private String _id;
        private String text;
        private PublicGroup group;

        public String getId() {
            return _id;
        }

        public String getText() {
            return text;
        }

        public PublicGroup getGroup() {
            return group;
        }
    }

    public static class PublicGroup {
        private String _id;
        private String name;

        public String getId() {
            return _id;
        }

        public String getName() {
            return name;
        }
    }
}
