/*
 * Models one activity notification read from the server. PARSER builds a single Interaction, and
 * PARSER_OF_ARRAY builds a paged list taken from the answer's "interactions" key. Fields keep the
 * server's key names and stay as received. Only two getters derive anything: getCreateDate turns
 * the raw creation string into a Date, and hasGroup turns the group id into a flag. Person is the
 * slim user record used for both the actor and the user acted on.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONObject;

import java.util.Date;

/**
 * One notification of the activity tab: who did what (follow, like, reply, mention, gift ...) to
 * whom, with the group, message or swag it concerns.
 */
public class Interaction extends Response {

    public static final APIParsingModule<Interaction> PARSER = new APIParsingModule<Interaction>() {
        @Override
        public Interaction parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            // The requestType argument is not used; every request type maps the JSON the same way.
            return parseGson(jsonObject, error, Interaction.class);
        }
    };

    /**
     * Accepts the id under either "_id" or "id", so both answer shapes fill this field.
     */
    @SerializedName(value = "_id", alternate = "id")
    private String _id;
    private InteractionType type;
    private String action;
    private String text;
    private String comment;
    private String referer;
    private boolean unread;
    /**
     * Kept as the raw server string; getCreateDate parses it when asked.
     */
    private String _create_date;
    /**
     * created_by is the actor and interacted_with is the user acted on; both use the slim Person
     * record.
     */
    private Person created_by;
    private Person interacted_with;
    private String group_id;
    private String group_name;
    private String group_alt_id;
    private String forum_group_name;
    /**
     * The message the interaction is about and, for a reply, the reply itself.
     */
    private String comment_message_id;
    private String reply_message_id;
    /**
     * Numeric fields stay 0 when the answer leaves them out, since they are primitives.
     */
    private int liked_user_count;
    private int milestone;
    private int quantity;
    private int user_points;
    /**
     * Kept as a double so that a fractional amount keeps its cents through parsing.
     */
    private double purchase_amount;
    /**
     * The swag that a gift or purchase interaction concerns; it stays null when the answer has
     * none.
     */
    private SimpleSwagContent swag;

    public String getId() {
        return _id;
    }

    public InteractionType getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public String getComment() {
        return comment;
    }

    public String getReferer() {
        return referer;
    }

    public boolean isUnread() {
        return unread;
    }

    public Date getCreateDate() {
        // Parsing happens again on every call, not once at load. What a missing or malformed
        // string yields is decided by parseAffinityDate.
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public Person getCreatedBy() {
        return created_by;
    }

    public Person getInteractedWith() {
        return interacted_with;
    }

    /**
     * True when the interaction concerns a group (it names a group id).
     */
    public boolean hasGroup() {
        // Screens that route by group should test this first, because getGroupId returns the raw
        // field, which may be absent.
        return !StringUtils.isBlank(group_id);
    }

    public String getGroupId() {
        return group_id;
    }

    public String getGroupName() {
        return group_name;
    }

    public String getGroupAltId() {
        return group_alt_id;
    }

    public String getForumGroupName() {
        return forum_group_name;
    }

    public String getCommentMessageId() {
        return comment_message_id;
    }

    public String getReplyMessageId() {
        return reply_message_id;
    }

    public int getLiked_user_count() {
        return liked_user_count;
    }

    public int getMilestone() {
        return milestone;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getUserPoints() {
        return user_points;
    }

    public double getPurchaseAmount() {
        return purchase_amount;
    }

    public SimpleSwagContent getSwag() {
        return swag;
    }

    /**
     * A user as an interaction names them (the actor or the one acted on).
     */
    public static class Person {
        /**
         * Same two-key rule as the outer _id: "_id" or "id".
         */
        @SerializedName(value = "_id", alternate = "id")
        private String _id;
        private String username;
        private String first_name;
        private String last_name;
        private String avatar_org;
        private String avatar_thumb;
        /**
         * When true, taps open feed topic navigation_feed_topic_id instead of this person's
         * profile, as with GuestUser's matching pair of fields.
         */
        private boolean navigate_to_feed_topic;
        private int navigation_feed_topic_id;

        public String getId() {
            return _id;
        }

        public String getUsername() {
            return username;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getAvatar_org() {
            return avatar_org;
        }

        public String getAvatar_thumb() {
            return avatar_thumb;
        }

        public boolean isNavigateToFeedTopic() {
            return navigate_to_feed_topic;
        }

        public int getNavigationFeedTopicId() {
            return navigation_feed_topic_id;
        }
    }

    // forum

    /**
     * The "interactions" list of an answer, with its paging.
     */
    public static final APIParsingModule<ResponseList<Interaction>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Interaction>>() {
        @Override
        public ResponseList<Interaction> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseList(jsonObject, error, "interactions", Interaction.class);
        }
    };
}
