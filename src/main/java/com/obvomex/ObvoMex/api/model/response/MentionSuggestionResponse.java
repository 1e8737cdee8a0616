/*
 * Maps one mention suggestion from JSON through Gson field names, and reads a list of them from
 * the users array of the answer.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * A user suggested while typing an @mention: the username and the full name.
 */
public class MentionSuggestionResponse {

    public static final APIParsingModule<ResponseList<MentionSuggestionResponse>> PARSER_OF_ARRAY =
            new APIParsingModule<ResponseList<MentionSuggestionResponse>>() {
                @Override
                public ResponseList<MentionSuggestionResponse> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
                    return parseList(jsonObject, error, "users", MentionSuggestionResponse.class);
                }
            };

    /**
     * Filled from either the "_id" or the "id" key, so answers using either spelling give an id.
     */
    @SerializedName(value = "_id", alternate = "id")
    private String id;
    @SerializedName("username")
    private String userName;
    @SerializedName("full_name")
    private String fullName;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        // Falls back to the username when the full name is null, empty or only whitespace. For
        // example, full_name "  " with username "ana" gives "ana".
        return fullName == null || fullName.trim().isEmpty() ? userName : fullName;
    }
}
