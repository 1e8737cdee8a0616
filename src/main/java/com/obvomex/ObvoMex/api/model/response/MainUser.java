package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The signed-in user (or the guest the app signed in), as the server returns it on sign-in and
 * from the user call.
 */
public class MainUser extends GuestUser {

    public static final APIParsingModule<MainUser> PARSER = new APIParsingModule<MainUser>() {
        @Override
        public MainUser parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, MainUser.class);
        }
    };

    private String access_token;
    private String email;
    private boolean is_guest;
    private String guest_uuid;
    @SerializedName("is_blocked")
    private boolean blocked;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getEmail() {
        return email;
    }

    public boolean isGuest() {
        return is_guest;
    }

    public String getGuest_uuid() {
        return guest_uuid;
    }

    public boolean isBlocked() {
        return blocked;
    }

    // schedule
    private java.util.List<String> unlocked_content;

    /** The user bought or unlocked the content or product with this id. */
    public boolean hasUnlockedContent(String contentId) {
        return unlocked_content != null && contentId != null && unlocked_content.contains(contentId);
    }
}
