/*
 * Maps a discussion-group message from JSON through Gson, one field per answer key. The same
 * mapping parses the messages array of an answer into a list. A top-level message may carry
 * replies, each itself a Message, while a reply flags itself and names its root. Votes and the
 * current user's own vote come as plain counts and flags. The creation date is kept as the raw
 * string and turned into a Date on each read.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * A message posted in a discussion group, with its votes and, for a top-level message, the first
 * replies. A reply names its root message.
 */
public class Message extends Response {

    public static final APIParsingModule<Message> PARSER = new APIParsingModule<Message>() {
        @Override
        public Message parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, Message.class);
        }
    };

    /**
     * Filled from either the "_id" or the "id" key of the answer.
     */
    @SerializedName(value = "_id", alternate = "id")
    private String _id;
    private String group_id;
    private String text;
    /**
     * The text as the author typed it, before mentions were turned into markup.
     */
    private String actual_text;
    private String photo_url;
    private String _create_date;
    private String last_update_time;
    private GuestUser created_by;
    private int likes;
    private int dislikes;
    private boolean liked_by_current_user;
    private boolean disliked_by_current_user;
    /**
     * Kept as the server sends it; nothing in this class derives it from likes and dislikes.
     */
    private int cached_votes_score;
    private boolean approved;
    private boolean is_reply;
    private String root_message_id;
    private int total_reply_messages;
    /**
     * Stays null when the answer has no reply_messages key, so check for null before iterating.
     */
    private List<Message> reply_messages;

    public String getId() {
        return _id;
    }

    public String getGroupId() {
        return group_id;
    }

    public String getText() {
        return text;
    }

    public String getActualText() {
        return actual_text;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    public Date getCreateDate() {
        // Parses the stored string again on every call. What a null or malformed date gives
        // depends on ConversionHelper.parseAffinityDate.
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public String getLastUpdateTime() {
        return last_update_time;
    }

    public GuestUser getCreatedBy() {
        return created_by;
    }

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public boolean isLiked_by_current_user() {
        return liked_by_current_user;
    }

    public boolean isDisliked_by_current_user() {
        return disliked_by_current_user;
    }

    public int getCached_votes_score() {
        return cached_votes_score;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isReply() {
        return is_reply;
    }

    public String getRootMessageId() {
        return root_message_id;
    }

    public int getTotal_reply_messages() {
        return total_reply_messages;
    }

    public List<Message> getReply_messages() {
        return reply_messages;
    }

    // forum

    /**
     * The "messages" list of an answer, with its paging.
     */
    public static final APIParsingModule<ResponseList<Message>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Message>>() {
        @Override
        public ResponseList<Message> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseList(jsonObject, error, "messages", Message.class);
        }
    };
}
