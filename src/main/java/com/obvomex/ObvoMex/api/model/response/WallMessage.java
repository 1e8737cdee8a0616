/*
 * Models a fan wall post. PARSER reads one message, and PARSER_OF_ARRAY reads the "wall_messages"
 * array into a ResponseList through parseList. Dates stay as the server's strings and are parsed
 * only when a getter asks for them. The constructor with arguments builds a message in the app
 * without any JSON.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.json.JSONObject;

import java.util.Date;

/**
 * A post on the fan wall: text or photo a user paid coins to keep on the wall until it expires. A
 * message without an id is the wall's "no messages yet" notice.
 */
public class WallMessage extends Response {

    public static final APIParsingModule<WallMessage> PARSER = new APIParsingModule<WallMessage>() {
        @Override
        public WallMessage parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, WallMessage.class);
        }
    };

    /**
     * The list parser reads the same fields for each element of "wall_messages".
     */
    public static final APIParsingModule<ResponseList<WallMessage>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<WallMessage>>() {
        @Override
        public ResponseList<WallMessage> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseList(jsonObject, error, "wall_messages", WallMessage.class);
        }
    };

    /**
     * Accepts either "_id" or "id" as the key, so both answer shapes fill the same field.
     */
    @SerializedName(value = "_id", alternate = "id")
    private String _id;
    private String text;
    private String photo_url;
    private GuestUser created_by;
    /**
     * Both dates are kept as text, and each call to their getters parses them again through
     * ConversionHelper.parseAffinityDate.
     */
    private String expire_date;
    private String _create_date;

    public WallMessage() {
    }

    /**
     * Leaves _create_date unset, so a message built this way has a null creation string.
     */
    public WallMessage(String id, String text, String photoUrl, GuestUser createdBy, String expireDate) {
        this._id = id;
        this.text = text;
        this.photo_url = photoUrl;
        this.created_by = createdBy;
        this.expire_date = expireDate;
    }

    public String getId() {
        return _id;
    }

    public String getText() {
        return text;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    public GuestUser getCreatedby() {
        return created_by;
    }

    public Date getExpireDate() {
        return ConversionHelper.parseAffinityDate(expire_date);
    }

    public Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }
}
