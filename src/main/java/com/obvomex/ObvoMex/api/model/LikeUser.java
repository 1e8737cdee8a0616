package com.obvomex.ObvoMex.api.model;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.json.JSONObject;

/**
 * A user in a post's who-liked list: who they are, the reaction they gave and whether the signed-in
 * user follows them.
 */
public class LikeUser extends GuestUser {

    public static final APIParsingModule<ResponseList<LikeUser>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<LikeUser>>() {
        @Override
        public ResponseList<LikeUser> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseList(jsonObject, error, "users", LikeUser.class);
        }
    };

    private String reaction;

    public LikeType getLikeType() {
        LikeType type = LikeType.fromTypeName(reaction);
        return type == null ? LikeType.LIKE : type;
    }

    public boolean isFollowed() {
        return is_following;
    }

    public void setFollowed(boolean followed) {
        this.is_following = followed;
    }

    /**
     * First and last name, else the username.
     */
    public String getDisplayName() {
        String name = ((getFirstName() == null ? "" : getFirstName()) + " "
                + (getLastName() == null ? "" : getLastName())).trim();
        return StringUtils.isBlank(name) ? getUsername() : name;
    }
}
