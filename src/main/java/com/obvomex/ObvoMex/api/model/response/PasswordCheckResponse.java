package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

/**
 * The server's verdict on the signed-in user's password under the strong-password rule.
 */
public class PasswordCheckResponse extends Response {

    public static final APIParsingModule<PasswordCheckResponse> PARSER = new APIParsingModule<PasswordCheckResponse>() {
        @Override
        public PasswordCheckResponse parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, PasswordCheckResponse.class);
        }
    };

    private boolean need_password_update;

    /** True when the password does not meet the rule and must be changed. */
    public boolean isNeedPasswordUpdate() {
        return need_password_update;
    }
}
