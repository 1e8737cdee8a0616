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

    public String getId() {
        return _id;
    }

    public String getUsername() {
        return username;
    }
}
