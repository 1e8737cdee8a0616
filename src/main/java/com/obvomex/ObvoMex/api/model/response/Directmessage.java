package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.json.JSONObject;

import java.util.Date;

/**
 * One direct message between two users, as the server sends it: the sender, the recipient, the
 * text or photo and whether the recipient has read it.
 */
public class Directmessage extends Response {

    public static final APIParsingModule<Directmessage> PARSER = new APIParsingModule<Directmessage>() {
        @Override
        public Directmessage parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, Directmessage.class);
        }
    };

    @SerializedName(value = "_id", alternate = "id")
    private String _id;
    private String text;
    private String photo_url;
    private String _create_date;
    private GuestUser created_by;
    private GuestUser recipient;
    private boolean has_read;

    public String getId() {
        return _id;
    }

    public String getText() {
        return text;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    /**
     * Parsed from the server's UTC text on each call; null when missing or unreadable.
     */
    public Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public GuestUser getCreatedBy() {
        return created_by;
    }

    public GuestUser getRecipient() {
        return recipient;
    }

    public boolean hasRead() {
        return has_read;
    }

    // forum

    /**
     * The "direct_messages" list of an answer, with its paging.
     */
    public static final APIParsingModule<ResponseList<Directmessage>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Directmessage>>() {
        @Override
        public ResponseList<Directmessage> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseList(jsonObject, error, "direct_messages", Directmessage.class);
        }
    };
}
