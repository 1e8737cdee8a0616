package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The community the app belongs to.
 */
public class Community extends Response {

    public static final APIParsingModule<Community> PARSER = new APIParsingModule<Community>() {
        @Override
        public Community parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, Community.class);
        }
    };

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // forum
    private com.obvomex.ObvoMex.enums.CommentUpvotingType comment_upvoting_type;

    /**
     * How the community's comments are voted on; LIKE when it does not say.
     */
    public com.obvomex.ObvoMex.enums.CommentUpvotingType getCommentUpvotingType() {
        return comment_upvoting_type == null ? com.obvomex.ObvoMex.enums.CommentUpvotingType.LIKE : comment_upvoting_type;
    }

    // profile
    /**
     * Users may not edit their profiles in the app (the community manages them).
     */
    private boolean non_editable_profile_feature;

    public boolean isNon_editable_profile_feature() {
        return non_editable_profile_feature;
    }

    // merch: how long a checkout holds the products
    /** Minutes a product stays held for a buyer who started its checkout, when the server sends none. */
    public static final int DEFAULT_ITEM_LOCK_TIME = 10;

    private Integer item_lock_time;

    /** The minutes a checkout holds its products. */
    public Integer getItem_lock_time() {
        return item_lock_time == null ? DEFAULT_ITEM_LOCK_TIME : item_lock_time;
    }

    // splash: registration options and the community browser
    private boolean daily_digest_enabled;
    private String daily_digest_option_label;
    private boolean show_daily_digest_option_on_reg;
    private String icon_url;
    private String description;

    public boolean isDaily_digest_enabled() {
        return daily_digest_enabled;
    }

    /** The label of the "send me the daily digest" box. */
    public String getDaily_digest_option_label() {
        return daily_digest_option_label;
    }

    /** Offer the daily digest on the registration form. */
    public boolean isShow_daily_digest_option_on_reg() {
        return show_daily_digest_option_on_reg;
    }
    // home: the community's pictures (the home screen's main feed topic and header)

    private String hero_image_url;

    public String getIconUrl() {
        return icon_url;
    }

    public String getDescription() {
        return description;
    }

    /** Communities are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Community && id != null && id.equals(((Community) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getHeroImageUrl() {
        return hero_image_url;
    }
}
