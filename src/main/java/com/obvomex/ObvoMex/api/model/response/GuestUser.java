package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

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
}
